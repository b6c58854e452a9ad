/*
 * Shows the signed-in user's account screen: display name, a logout button, and sections for
 * customer center, EU portability, FAQ and feedback. onCreateView reads the user group code and
 * control metadata from the service registry into fields, then calls one setup method per section.
 * The customer center, FAQ and portability links choose their URL from that metadata based on the
 * group code. Logging out takes two steps: the button opens a confirmation bottom sheet, and its
 * confirm action shows progress, starts an asynchronous logout and closes the sheet. The logout
 * callback then restarts the app at the splash screen.
 */
package app.settings;

import app.core.ServiceLocator;

import app.services.ChannelConfig;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.modules.SheetMessageModule;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;

import cast.CastUtils;

import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalNetworkConstants;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.Collections;

public class MyAccountFragment extends Fragment {

    private TextView emailView;
    private Button logOutButton;
    private TextView customerCenterTitleView;
    private TextView customerCenterBodyView;
    private Button customerCenterButton;
    private TextView portabilityTitleView;
    private TextView portabilityBodyView;
    private Button portabilityButton;
    private TextView faqTitleView;
    private Button faqButton;
    private TextView feedbackTitleView;
    private TextView feedbackBodyView;
    /**
     * Compared case-insensitively with channel code names to choose URLs and decide whether
     * portability applies. A null value matches none, because equalsIgnoreCase returns false for a
     * null argument.
     */
    private String groupCode;
    /**
     * Holds the per-group URLs; assigned in onCreateView before any setup method or click handler
     * reads it.
     */
    private ControlMetadata metadata;

    private void onBackClicked(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    private void onLogOutButtonClicked(View v) {
        showLogoutConfirmation();
    }

    private void onCloseClicked(View v) {
        BottomSheet.tryToClose(getActivity());
    }

    /**
     * Completion callback of the asynchronous logout. It calls AppUtils.logout, then uses the
     * clicked view's context to hide the progress indicator and start the splash activity with
     * true.
     */
    private static void onLogoutDone(View v, Void _void) {
        AppUtils.logout();
        AppUtils.hideProgress(v.getContext());
        SplashActivity.startSplash(v.getContext(), true);
    }

    /**
     * Progress is shown before the logout request starts. The sheet closes immediately without
     * waiting for the request, and onLogoutDone hides the progress later.
     */
    private void onLogoutClicked(View v) {
        AppUtils.showProgress(v.getContext());
        ServiceLocator.authManager.async().logout((_void) -> onLogoutDone(v, _void));
        BottomSheet.tryToClose(getActivity());
    }

    /**
     * Group F gets its own customer center URL; any other or null group uses the undefined-group
     * URL. Example: groupCode "f" matches F because of equalsIgnoreCase.
     */
    private void onCustomerCenterClicked(View v) {
        WebviewActivity.startUrl(getActivity(), LocalNetworkConstants.ChannelCode.F.toString().equalsIgnoreCase(groupCode) ?
                metadata.getCustomerCenterUrlGroupF() : metadata.getCustomerCenterUrlGroupUndefined());
    }

    /**
     * Same selection as the customer center, but only group D1 gets a dedicated FAQ URL.
     */
    private void onFaqClicked(View v) {
        WebviewActivity.startUrl(getActivity(),
                LocalNetworkConstants.ChannelCode.D1.toString().equalsIgnoreCase(groupCode) ?
                        metadata.getFaqUrlGroupD1() : metadata.getFaqUrlGroupUndefined());
    }

    private void onUrlClicked(String url, View v) {
        WebviewActivity.startUrl(getActivity(), url);
    }

    private void setupCustomerCenter() {
        customerCenterTitleView.setText(LocalizedText.getResourceText(StringResources.my_account_customer_center_title));
        // Converting the rendered HTML back to a String drops links and styling, so this body
        // shows plain text, unlike the feedback body.
        customerCenterBodyView.setText(Html.fromHtml(LocalizedText.getResourceText(StringResources.my_account_customer_center_html)).toString());
        customerCenterButton.setText(LocalizedText.getResourceText(StringResources.my_account_customer_center_button));
        customerCenterButton.setOnClickListener(this::onCustomerCenterClicked);
    }

    private void setupFaq() {
        faqTitleView.setText(LocalizedText.getResourceText(StringResources.my_account_faq_title));
        faqButton.setText(LocalizedText.getResourceText(StringResources.my_account_faq_button));
        faqButton.setOnClickListener(this::onFaqClicked);
    }

    /**
     * Groups D1 and D2 both use the D1 portability URL and keep the button visible. Every other
     * group loses the button but still sees the title and the body text.
     */
    private void setupPortability() {
        portabilityTitleView.setText(LocalizedText.getResourceText(StringResources.my_account_eu_portability_title));
        if (LocalNetworkConstants.ChannelCode.D2.toString().equalsIgnoreCase(groupCode) ||
                LocalNetworkConstants.ChannelCode.D1.toString().equalsIgnoreCase(groupCode)) {
            String euPortabilityUrl = metadata.getEuPortabilityUrlGroupD1();
            portabilityButton.setText(LocalizedText.getResourceText(StringResources.my_account_eu_portability_button));
            // The URL is read once here and captured by the listener.
            portabilityButton.setOnClickListener(v -> onUrlClicked(euPortabilityUrl, v));
        } else {
            portabilityButton.setVisibility(View.GONE);
        }
        portabilityBodyView.setText(Html.fromHtml(LocalizedText.
                getSubscriberFormattedResource(StringResources.my_account_eu_portability_html)));
    }

    private void setupFeedback() {
        feedbackTitleView.setText(LocalizedText.getResourceText(StringResources.my_account_feedback_title));
        feedbackBodyView.setText(Html.fromHtml(LocalizedText.getResourceText(StringResources.my_account_feedback_html)));
        // LinkMovementMethod makes links in the rendered feedback HTML respond to taps.
        feedbackBodyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * On tablets the sheet also gets a close button. The cancel and confirm listeners are passed
     * in the same order as their button texts.
     */
    private void showLogoutConfirmation() {
        boolean showClose = AppUtils.isTablet();

        SheetMessageModule messageModule = new SheetMessageModule(LocalizedText.getResourceText(StringResources.logout_confirmation_message),
                LocalizedText.getResourceText(StringResources.common_cancel),
                LocalizedText.getResourceText(StringResources.common_ok),
                closeListener, logoutListener);

        new BottomSheet.Builder(getActivity())
                .modules(Collections.singletonList(messageModule))
                .title(LocalizedText.getResourceText(StringResources.logout_confirmation_title))
                .showClose(showClose)
                .show();
    }

    /**
     * Field initializers run during construction, so both listeners exist before
     * showLogoutConfirmation can use them.
     */
    private final View.OnClickListener closeListener = this::onCloseClicked;
    private final View.OnClickListener logoutListener = this::onLogoutClicked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_my_account, container, false);

        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        AppUtils.applyStatusBarPadding(toolbar);
        toolbar.setTitle(LocalizedText.getResourceText(StringResources.my_account_title));
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.inflateMenu(MenuIds.cast);

        CastUtils.addCastMenuItemForActivity(getContext().getApplicationContext(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());

        // Group code and metadata are read once per view creation and reused by every setup method
        // and click handler below.
        ChannelConfig channelConfig = ServiceLocator.serviceRegistry;
        groupCode = channelConfig.getUserGroup();
        metadata = channelConfig.getControlMetadata();

        emailView = view.findViewById(ViewIds.textViewEmail);
        // The user's display name is shown in the view held by emailView.
        emailView.setText(ServiceLocator.authManager.getAuthentication().getUserInfo().getDisplayName());

        logOutButton = view.findViewById(ViewIds.buttonLogOut);
        logOutButton.setText(LocalizedText.getResourceText(StringResources.my_account_logout_button));
        logOutButton.setOnClickListener(this::onLogOutButtonClicked);

        customerCenterTitleView = view.findViewById(ViewIds.textViewCustomerCenterTitle);
        customerCenterBodyView = view.findViewById(ViewIds.textViewCustomerCenterBody);
        customerCenterButton = view.findViewById(ViewIds.buttonCustomerCenter);
        setupCustomerCenter();

        portabilityTitleView = view.findViewById(ViewIds.textViewPortabilityTitle);
        portabilityBodyView = view.findViewById(ViewIds.textViewPortabilityBody);
        portabilityButton = view.findViewById(ViewIds.buttonPortability);
        setupPortability();

        faqTitleView = view.findViewById(ViewIds.textViewFaqTitle);
        faqButton = view.findViewById(ViewIds.buttonFAQ);
        setupFaq();

        feedbackTitleView = view.findViewById(ViewIds.textViewFeedbackTitle);
        feedbackBodyView = view.findViewById(ViewIds.textViewFeedbackBody);
        setupFeedback();

        return view;
    }
}

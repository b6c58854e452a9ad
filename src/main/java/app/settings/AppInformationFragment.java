/*
 * Builds a read-only app information screen with a toolbar, a block of version details and two
 * lists of tappable license entries. onCreateView inflates the layout and sets the section titles.
 * It then calls addVersionInfo to turn a formatted HTML resource into one text row per line, and
 * calls addLicenseLinks twice with paired name and source string arrays. Tapping a license row
 * opens its source in WebviewActivity. The container fields must be assigned from the layout
 * before the methods that add rows to them run.
 */
package app.settings;

import app.core.ServiceLocator;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.RawResourceIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.resources.MenuIds;

import app.core3.DeviceIdProvider;
import app.core3.DeviceUtils;
import app.core3.SessionApplication;

import cast.CastUtils;

import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

/**
 * Fragment for showing App Version etc. info
 */
public class AppInformationFragment extends Fragment {
    private LinearLayout versionContainer;
    private LinearLayout firstLicenseContainer;
    private LinearLayout secondLicenseContainer;
    private TextView versionTitleView;
    private TextView licenceTitleView;
    private TextView firstLicenceTextView;
    private TextView secondLicenceTextView;

    /**
     * Adds one clickable row per entry in names, pairing names[i] with sources[i] by index.
     * sources is read at every index of names, so it must hold at least as many entries. Example:
     * names {"A","B"} with sources {"u1","u2"} gives two rows, and tapping "B" opens u2. An empty
     * names array adds nothing.
     */
    private void addLicenseLinks(LinearLayout container, String[] names, String[] sources) {
        for (int i = 0; i < names.length; i++) {
            TextView textView = createTextView(StyleIds.TextStyle_DTag_Info_Licenses);
            textView.setText(names[i]);
            // The accessibility description is the cd_link resource with this entry's name filled
            // in under the key "title".
            textView.setContentDescription(LocalizedText.getFormattedContentDescription(StringResources.cd_link, KeyValue.ofSingle("title", names[i])));
            // Copied into a final local so each click listener captures the source of its own row.
            final String source = sources[i];
            textView.setOnClickListener(v -> onLicenseLinkClicked(source, v));
            container.addView(textView);
        }
    }

    /**
     * Rows are full width and as tall as their text, using LinearLayout parameters because they
     * are added to LinearLayout containers.
     */
    private TextView createTextView(int style) {
        TextView textView = new AppCompatTextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextAppearance(style);

        return textView;
    }

    /**
     * Fills the version HTML resource with app, account and device values, then adds one styled
     * row per line to versionContainer. It needs versionContainer to be set, which onCreateView
     * does just before calling it. It also reads the customer id from the current authentication.
     */
    private void addVersionInfo() {
        String customerId = ServiceLocator.authManager.getAuthentication().getUserInfo().getAnid();
        String versionInfoHtml = LocalizedText.getFormattedResource(StringResources.settings_appinfo_version_html,
                new KeyValue.Builder()
                        .add("clientVersion", getClientVersion())
                        .add("subscriberId", customerId)
                        .add("osVersion", "" + Build.VERSION.RELEASE)
                        .add("clientId", ServiceLocator.huaweiService.device().getClientId())
                        .add("deviceId", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()))
                        .add("customerGroup", ServiceLocator.sessionManager.getUserGroup())
                        .add("deviceModel", "" + Build.MODEL)
                        .build());

        // fromHtml renders the markup and toString drops the styling, so breaks in the markup
        // become newline characters. For example, "A<br>B" yields two rows, "A" and "B". Empty
        // segments between consecutive breaks still produce empty rows.
        for (String line : Html.fromHtml(versionInfoHtml).toString().split("\n")) {
            TextView textView = createTextView(StyleIds.TextStyle_DTag_Info_Simple);
            textView.setText(line);
            versionContainer.addView(textView);
        }
    }

    /**
     * Concatenating with an empty string converts whatever getAppVersion returns into its string
     * form.
     */
    private String getClientVersion() {
        return "" + DeviceUtils.getAppVersion(SessionApplication.getAppContext());
    }

    private void onLicenseLinkClicked(String url, View v) {
        WebviewActivity.startUrl(getActivity(), url);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(LayoutIds.fragment_app_information, container, false);

        final Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        // On phones the toolbar gets the status bar padding, a title and a back action. On tablets
        // it is hidden, although the cast menu below is still inflated into it.
        if (!AppUtils.isTablet()) {
            AppUtils.applyStatusBarPadding(toolbar);
            toolbar.setTitle(LocalizedText.getResourceText(StringResources.settings_appinfo_appinfo_title));
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.inflateMenu(MenuIds.cast);

        // The cast button is added only when the host activity is a BaseCastActivity, which the
        // helper requires as its argument type.
        if (getActivity() instanceof BaseCastActivity) {
            CastUtils.addCastMenuItemForActivity(SessionApplication.getAppContext(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        }

        final Resources resources = getResources();

        versionTitleView = view.findViewById(ViewIds.textViewVersionTitle);
        versionTitleView.setText(LocalizedText.getResourceText(StringResources.settings_appinfo_versioninfo_title));
        versionContainer = view.findViewById(ViewIds.linearLayoutVersion);
        addVersionInfo();

        licenceTitleView = view.findViewById(ViewIds.textViewLicenceTitle);
        licenceTitleView.setText(LocalizedText.getResourceText(StringResources.settings_appinfo_licence_title));

        firstLicenceTextView = view.findViewById(ViewIds.textViewFirstLicenceText);
        firstLicenceTextView.setText(LocalizedText.getResourceText(StringResources.settings_license_android_text1));
        firstLicenseContainer = view.findViewById(ViewIds.linearLayoutFirstLicence);
        // Names and sources come from two parallel resource arrays that addLicenseLinks pairs by
        // index.
        addLicenseLinks(firstLicenseContainer, resources.getStringArray(RawResourceIds.licence_names),
                resources.getStringArray(RawResourceIds.licence_source));

        secondLicenceTextView = view.findViewById(ViewIds.textViewSecondLicenceText);
        secondLicenceTextView.setText(LocalizedText.getResourceText(StringResources.settings_license_android_text2));
        secondLicenseContainer = view.findViewById(ViewIds.linearLayoutSecondLicence);
        addLicenseLinks(secondLicenseContainer, resources.getStringArray(RawResourceIds.licence_cast_names),
                resources.getStringArray(RawResourceIds.licence_cast_source));

        return view;
    }

    private void onNavigationClick(View v) {
        AppUtils.pressBackIfAlive(getActivity());
    }

}

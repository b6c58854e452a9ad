/*
 * Shows a page urging the user to open a separate app: the top image and icon come from the first
 * entries of two control-metadata lists, the texts are localized resources, and the button
 * launches the package whose id the control metadata holds. Any failure to build or start the
 * launch intent shows an error snackbar instead. When the fragment is destroyed it calls
 * AppUtils.logout.
 */
package ui.fragments;

import app.core.ServiceLocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import logging.Logger;

import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.service.model.control.WelcomePageImage;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ShareIntents;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.resources.ViewIds;
import app.resources.StringResources;
import app.resources.LayoutIds;

import java.util.List;

public class FtvRedirectionFragment extends Fragment {

    /**
     * The clicked view is ignored; every click tries the launch again.
     */
    private void onOpenAppClicked(View view) {
        openFtvApp();
    }

    private void openFtvApp() {
        String ftvPackageId = ServiceLocator.serviceRegistry.getControlMetadata().getFtvPackageId();
        // getLaunchIntentForPackage returns null when no launch intent is found for the package,
        // in which case ShareIntents.buildIntent is tried with the same id.
        Intent intent = this.getContext().getPackageManager().getLaunchIntentForPackage(ftvPackageId);
        if (intent == null) {
            intent = ShareIntents.buildIntent(ftvPackageId);
        }

        // With neither intent available the user sees the same localized error as a failed start.
        if (intent == null) {
            Snackbar.error(getContext(), LocalizedText.getUserText("1000000"));
        } else {
            try {
                // startActivity can throw, for example when no activity matches; the exception is
                // logged and reported rather than propagated.
                getContext().startActivity(intent);
            } catch (Exception e) {
                Logger.logException(e);
                Snackbar.error(getContext(), LocalizedText.getUserText("1000000"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_ftv_redirection, container, false);

        // configure top image
        List<WelcomePageImage> ngtvTopImages = ServiceLocator.serviceRegistry.getControlMetadata().getNgtvToFtvRedirectionPageTopImage();
        ImageView ivBg = view.findViewById(ViewIds.imageViewBackground);
        // A missing list or null first entry hides the image with INVISIBLE, which keeps its
        // layout space; only the first entry is ever shown.
        if (AppUtils.isEmptyCollection(ngtvTopImages) || ngtvTopImages.get(0) == null) {
            ivBg.setVisibility(View.INVISIBLE);
        } else {
            WelcomePageImage wpi = ngtvTopImages.get(0);
            // The tablet image is used when AppUtils.isTablet() is true, otherwise the phone
            // image.
            ImageLoader.load(AppUtils.isTablet() ? wpi.getImageTablet() : wpi.getImagePhone()).into(ivBg);
        }

        // configure icon image
        List<WelcomePageImage> ngtvIcons = ServiceLocator.serviceRegistry.getControlMetadata().getNgtvToFtvRedirectionPageIcon();
        ImageView ivIcon = view.findViewById(ViewIds.imageViewIcon);
        // Same rule as the top image: INVISIBLE when absent, phone or tablet variant otherwise.
        if (AppUtils.isEmptyCollection(ngtvIcons) || ngtvIcons.get(0) == null) {
            ivIcon.setVisibility(View.INVISIBLE);
        } else {
            WelcomePageImage wpi = ngtvIcons.get(0);
            ImageLoader.load(AppUtils.isTablet() ? wpi.getImageTablet() : wpi.getImagePhone()).into(ivIcon);
        }

        ((TextView) view.findViewById(ViewIds.textViewTitle)).setText(LocalizedText.getResourceText(StringResources.ngtv_to_ftv_redirection_page_title));

        ((TextView) view.findViewById(ViewIds.textViewBody)).setText(LocalizedText.getResourceText(StringResources.ngtv_to_ftv_redirection_page_body));

        ((TextView) view.findViewById(ViewIds.textViewFooter)).setText(LocalizedText.getResourceText(StringResources.ngtv_to_ftv_redirection_page_footer));

        Button buttonOpenApp = view.findViewById(ViewIds.buttonOpenApp);
        buttonOpenApp.setText(LocalizedText.getResourceText(StringResources.ngtv_to_ftv_redirection_page_button));
        buttonOpenApp.setOnClickListener(v -> onOpenAppClicked(v));

        return view;
    }

    @Override
    public void onDestroy() {
        // Logout runs before super.onDestroy on every destruction of this fragment, whatever the
        // reason.
        AppUtils.logout();
        super.onDestroy();
    }
}

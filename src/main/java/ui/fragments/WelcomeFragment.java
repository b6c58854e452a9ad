/*
 * Shows the welcome page with a login button. Creating the fragment clears any stored subscriber
 * and session; its view shows the first welcome image from the control metadata or a bundled
 * fallback, localized texts, and a login button wired to a listener supplied beforehand.
 */
package ui.fragments;

import app.core.ServiceLocator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.meldalio.entertaintv.smartphone.service.model.control.WelcomePageImage;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.StringResources;
import app.resources.LayoutIds;

import java.util.List;

public class WelcomeFragment extends Fragment {

    /**
     * Read only in onCreateView, so it must be set before the view is created; a null value leaves
     * the button without a click action.
     */
    private View.OnClickListener loginClickListener;

    /**
     * Returns this so the call can be chained after construction.
     */
    public WelcomeFragment setLoginClickListener(View.OnClickListener loginClickListener) {
        this.loginClickListener = loginClickListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscriber and session are both set to null only when a session id is stored.
        if (ServiceLocator.storage.getSessionId() != null) {
            ServiceLocator.storage.setSubscriberAndSession(null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_welcome, container, false);

        List<WelcomePageImage> welcomePageImages = ServiceLocator.serviceRegistry.getControlMetadata().getWelcomePageImages();
        ImageView ivBg = view.findViewById(ViewIds.imageViewBackground);
        // An empty list or null first entry falls back to the welcome_background drawable instead
        // of hiding the view.
        if (AppUtils.isEmptyCollection(welcomePageImages) || welcomePageImages.get(0) == null) {
            ivBg.setImageResource(DrawableIds.welcome_background);
        } else {
            WelcomePageImage wpi = welcomePageImages.get(0);
            // The tablet image is chosen when AppUtils.isTablet() is true, otherwise the phone
            // image.
            ImageLoader.load(AppUtils.isTablet() ? wpi.getImageTablet() : wpi.getImagePhone()).into(ivBg);
        }

        ((TextView) view.findViewById(ViewIds.textViewWelcome)).setText(LocalizedText.getResourceText(StringResources.registration_title));
        ((TextView) view.findViewById(ViewIds.textViewTitle)).setText(LocalizedText.getResourceText(StringResources.registration_subtitle));
        ((TextView) view.findViewById(ViewIds.textViewBody)).setText(LocalizedText.getResourceText(StringResources.welcome_page_description));
        ((TextView) view.findViewById(ViewIds.textViewFooter)).setText(LocalizedText.getResourceText(StringResources.login_not_registered_yet_with_url));
        Button buttonLogin = view.findViewById(ViewIds.buttonLogin);
        buttonLogin.setOnClickListener(loginClickListener);
        buttonLogin.setText(LocalizedText.getResourceText(StringResources.registration_login_button));

        return view;
    }
}

/*
 * Shows one page of the welcome tour: a title, a description and a background image chosen by
 * device type. The page object is stored in the fragment arguments by newInstance, read in
 * onCreate and drawn in onCreateView.
 */
package app.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.service.model.control.WelcomeTourPage;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

public class WelcomeTourPageFragment extends Fragment {
    private WelcomeTourPage page;

    /**
     * Use this factory instead of the plain constructor, since onCreate reads the page from the
     * arguments under the key page.
     */
    public static WelcomeTourPageFragment newInstance(WelcomeTourPage page) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("page", page);
        final WelcomeTourPageFragment fragment = new WelcomeTourPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.page = (WelcomeTourPage) this.getArguments().getSerializable("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(LayoutIds.fragment_welcome_tour_page, container, false);

        final TextView title = root.findViewById(ViewIds.textViewTitle);
        final TextView body = root.findViewById(ViewIds.textViewBody);
        final ImageView imageView = root.findViewById(ViewIds.imageViewBackground);

        title.setText(this.page.getTitle());
        body.setText(this.page.getDescription());

        // Tablets load the tablet image URL; all other devices load the phone image URL.
        final String imageUrl = AppUtils.isTablet() ? this.page.getImageTablet() : this.page.getImagePhone();
        ImageLoader.load(imageUrl).into(imageView);

        return root;
    }
}

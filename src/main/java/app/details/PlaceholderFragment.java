/*
 * Fragment that shows a placeholder layout with an optional message from its arguments.
 * newInstance stores the message only when it is non-null, and onCreateView sets the text only
 * when the key is present, so a null message leaves the layout's own text in place.
 */
package app.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class PlaceholderFragment extends Fragment {
    private static final String ARG_MESSAGE = "message";

    public static PlaceholderFragment newInstance(String message) {
        Bundle bundle = new Bundle();
        if(message != null)
            bundle.putString(ARG_MESSAGE, message);

        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(LayoutIds.fragment_placeholder, container, false);
        if(getArguments() != null && getArguments().containsKey(ARG_MESSAGE))
            ((TextView)fragmentView.findViewById(ViewIds.textViewMessage)).setText(getArguments().getString(ARG_MESSAGE));

        return fragmentView;
    }
}

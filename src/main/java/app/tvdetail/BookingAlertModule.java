package app.tvdetail;

import android.app.Activity;
import android.view.View;

import app.resources.DrawableIds;
import app.resources.StringResources;

import buttons.ButtonViewHolder;

import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalNetworkConstants;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

/**
 * Stands in for the watch buttons of a live detail page when the channel or the product is not
 * booked: a button named after what is missing, which opens the booking alert.
 */
public class BookingAlertModule extends Module<ButtonViewHolder> {

    private final LocalNetworkConstants.BookingState bookingState;

    public BookingAlertModule(LocalNetworkConstants.BookingState bookingState) {
        this.bookingState = bookingState;
    }

    private int getTitle() {
        switch (bookingState) {
            case BOOKING_OTT_CHANNEL:
                return StringResources.alert_book_channel_ott_title;
            case BOOKING_STB_CHANNEL:
                return StringResources.alert_book_channel_stb_title;
            default:
                return StringResources.alert_book_product_title;
        }
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder) {
        holder.icon.setImageResource(DrawableIds.ic_player_play);
        holder.badge.setVisibility(View.GONE);
        holder.label.setText(LocalizedText.getResourceText(getTitle()));
        // The view's context is the hosting activity, which the alert needs.
        holder.button.setOnClickListener(v -> DialogUtils.showBookingAlert((Activity) v.getContext(), bookingState));
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ModuleView root) {
        return new ButtonViewHolder(root);
    }
}

package app.tvdetail;

import buttons.ButtonViewHolder;

import android.app.Activity;
import android.view.View;

import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalNetworkConstants;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.DrawableIds;
import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

/**
 * Stands in place of the watch live buttons when the channel or product is not booked; a click
 * shows the booking alert for that state.
 */
public class BookingAlertModule extends Module<ButtonViewHolder>
{
    private final LocalNetworkConstants.BookingState bookingState;

    public BookingAlertModule(LocalNetworkConstants.BookingState bookingState)
    {
        this.bookingState = bookingState;
    }

    private int getLabel()
    {
        switch (bookingState)
        {
            case BOOKING_PRODUCT:
                return StringResources.details_button_book_product;
            case BOOKING_OTT_CHANNEL:
                return StringResources.details_button_book_channel_ott;
            case BOOKING_STB_CHANNEL:
                return StringResources.details_button_book_channel_stb;
            default:
                return StringResources.details_book_channel;
        }
    }

    @Override public void onBindViewHolder(ButtonViewHolder holder)
    {
        holder.icon.setImageResource(DrawableIds.ic_cart);
        holder.badge.setVisibility(View.GONE);
        holder.label.setText(LocalizedText.getResourceText(getLabel()));
        holder.button.setBackgroundResource(DrawableIds.detail_button_accent);
        holder.button.setOnClickListener(v -> DialogUtils.showBookingAlert((Activity) v.getContext(), bookingState));
    }

    @Override public ButtonViewHolder onCreateViewHolder(ModuleView root)
    {
        return new ButtonViewHolder(root);
    }
}

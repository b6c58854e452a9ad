package app.tvdetail;

import app.modules.TitleModule;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.Utils;

/**
 * The header line of a live detail page: the broadcast's start and end time.
 */
public class PlayBillHeaderModule extends TitleModule
{
    public PlayBillHeaderModule(HuaweiPlayBill playBill)
    {
        super(Utils.getTimestampInTimeString(playBill.getStartMillis()) + " - "
                + Utils.getTimestampInTimeString(playBill.getEndMillis()));
    }
}

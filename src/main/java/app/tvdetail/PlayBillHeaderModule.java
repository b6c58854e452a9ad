package app.tvdetail;

import app.modules.TitleModule;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import java.util.Date;

/**
 * The line under a live detail page's title: the broadcast's day, its start and end time and its
 * first genre, e.g. "Today  |  20:15 - 21:45  |  Crime".
 */
public class PlayBillHeaderModule extends TitleModule {

    public PlayBillHeaderModule(HuaweiPlayBill playBill) {
        super(AppUtils.formatEpgDate(new Date(playBill.getStartMillis())) + "  |  "
                + playBill.getSecondLineForEpg(Utils.getTimestampInTimeString(playBill.getStartMillis())
                + " - " + Utils.getTimestampInTimeString(playBill.getEndMillis())));
    }
}

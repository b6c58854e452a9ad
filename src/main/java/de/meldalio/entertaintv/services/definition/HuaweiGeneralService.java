/*
 * Declares general service calls: data-version and cast-detail lookups by content ID that throw
 * ServiceException, and an asynchronous ISO code table fetch for a chosen Language that reports
 * through callbacks and can be cancelled, next to getNameForCode for turning a code into a name.
 */
package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillVersion;
import de.meldalio.entertaintv.services.model.huawei.general.HuaweiCastDetail;

import hu.sydator.commons.threading.Cancellable;
import app.core3.Callback;

import java.util.List;

public interface HuaweiGeneralService {
    enum Language {
        English,
        Chinese,
        Arabic,
        Hungarian,
        German
    }

    /**
     * Takes the content IDs as one string, unlike getCastDetail, which takes a list.
     */
    List<HuaweiPlayBillVersion> fetchDataVersion(String contentIDs) throws ServiceException;

    GeneralAsyncOperations async();

    String getNameForCode(String code);

    interface GeneralAsyncOperations {
        Cancellable fetchIsoCodeTable(Language language, Callback<Void> onSuccess, Callback<ServiceException> onError);
    }

    List<HuaweiCastDetail> getCastDetail(List<String> contentIDs) throws ServiceException;
}

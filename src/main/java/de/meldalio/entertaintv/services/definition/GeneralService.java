package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillVersion;
import de.meldalio.entertaintv.services.model.huawei.general.DtCastDetail;
import de.meldalio.entertaintv.services.model.huawei.general.HuaweiCastDetail;

import app.core3.Callback;
import hu.sydator.commons.threading.Cancellable;

import java.util.List;

/**
 * Provides interface for service functions using the general API.
 */
public interface GeneralService {

    /**
     * An interface defining the asynchronous methods provided by the {@link GeneralService}.
     */
    interface GeneralAsync {
        /**
         * Fetches the ISO labels according to language.
         *
         * @see Language
         */
        @SuppressWarnings("unused")
        Cancellable fetchIsoCodeTable(Language language, Callback<Void> result, Callback<ServiceException> error);

        /**
         * Fetches the details for a single castId, unlike getCastDetail, which takes a list of
         * ids.
         */
        Cancellable getDtCastDetail(String castId, Callback<DtCastDetail> callback, Callback<ServiceException> errorCallback);
    }

    /**
     * Gets the request wrapper for asynchronous methods provided by the {@link GeneralService}.
     */
    GeneralService.GeneralAsync async();

    /**
     * supported languages
     */
    enum Language {
        /**
         * The languages fetchIsoCodeTable accepts.
         */
        English, Chinese, Arabic, Hungarian, German
    }

    /**
     * Get human readable label for code.
     *
     * @param code  could be from metadata.language or stream.language etc
     * @return The label matching the language code
     */
    String getNameForCode(String code);

    /**
     * Gets cast details for the given content ids.
     *
     * @param contentIDs content ids
     * @return list of cast details
     */
    List<HuaweiCastDetail> getCastDetail(List<String> contentIDs);

    /**
     * Fetches play bill versions for contentIDs.
     */
    List<HuaweiPlayBillVersion> fetchDataVersion(String contentIDs);
}

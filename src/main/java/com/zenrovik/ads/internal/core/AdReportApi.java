package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.internal.model.Campaign;

import java.util.List;

/**
 * Report channel of one ad format, implemented by the two reporters.
 */
public interface AdReportApi {
    void reportClick(Campaign campaign);

    void reportImpression(Campaign campaign, String ua);

    /**
     * Takes the installed campaigns as a list; each reporter decides how it is encoded.
     */
    void reportDislike(List<Campaign> installed);

    void reportBidding(Campaign campaign, String bid_ecpm, boolean win);
}

/*
 * Reporting hooks a loader calls for a click, an impression with its ua, a bid outcome and a batch
 * of campaigns.
 */
package com.zenrovik.ads.loader;

import java.util.List;

import com.zenrovik.ads.model.Campaign;

public interface VideoReportListener extends Reporter{
    void reportClick(Campaign campaign);

    void reportImpression(Campaign campaign, String ua);

    void reportBidding(Campaign campaign, String bidEcpm, boolean winner);

    void reportBatch(List<Campaign> items);
}

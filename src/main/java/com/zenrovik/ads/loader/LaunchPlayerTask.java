/*
 * Opens PlayerActivity for a campaign. It wraps the campaign in a CampaignWrapper and puts it and
 * the group number into the Intent extras. It then starts either an HTML end-card load into the
 * cache WebView or image preloading, and only after that starts the activity.
 */
package com.zenrovik.ads.loader;

import android.content.Context;
import android.content.Intent;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.model.Campaign;
import com.zenrovik.ads.internal.core.PlayerActivity;

public class LaunchPlayerTask implements Runnable {

    public final Campaign campaign;
    public int group;

    public LaunchPlayerTask(Campaign campaign, int group) {
        this.campaign = campaign;
        this.group = group;
    }

    @Override
    public void run() {
        Context context = WudiAd.getContext();
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("group", this.group);
        // Needed because the context comes from WudiAd.getContext(), and starting an activity from
        // a non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final CampaignWrapper wrapper = new CampaignWrapper(this.campaign);
        intent.putExtra("campaign", wrapper);

        // End type 7 marks an HTML end card, whose URL is loaded ahead of time. Other campaigns
        // get their images preloaded instead.
        if (wrapper.isHtmlEndCard()) {
            ResourceManager.getInstance().loadUrlInCache(context, this.campaign.getMedia().getEndCard());
        } else {
            ResourceManager.getInstance().preloadAdImages(this.campaign);
        }

        context.startActivity(intent);
    }
}

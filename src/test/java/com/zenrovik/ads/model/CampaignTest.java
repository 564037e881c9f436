/*
 * Checks three model paths: converting a list answer into ApiResponse with its campaigns and
 * media, the campaign freshness and ecpm comparison rules, and round trips of ReferStats through
 * JSON and of the internal Campaign through a Parcel. List bodies are parsed with the same
 * converter and target type as a reward-video list call, taken from ApiService by reflection in
 * parse. The campaign helper builds bare campaigns whose only set field is ecpm.
 */
package com.zenrovik.ads.model;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.zenrovik.ads.data.converter.ApiConverterFactory;
import com.zenrovik.ads.loader.ApiService;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @Test
    @SuppressWarnings("unchecked")
    public void listAnswerParsesIntoCampaignsWithMedia() throws Exception {
        // Top-level fields (code, country_code, age, load_timeout) and data fields (cache_ttl,
        // reward_amount) sit around two campaigns: a fully filled type-2 one and a type-1 one with
        // only an id and a video URL.
        String body = "{\"code\":0,\"country_code\":\"US\",\"age\":true,\"load_timeout\":30,\"data\":{\"cache_ttl\":3600,"
                + "\"reward_amount\":10,\"list\":[{\"type\":2,\"ad_id\":\"7\",\"ecpm\":\"2.5\","
                + "\"bundle_id\":\"com.example.a\","
                + "\"download_url\":\"http://h/a.apk\",\"media\":{\"video_url\":\"http://h/a.mp4\",\"title\":\"T\","
                + "\"icon\":\"http://h/i.png\",\"image_url\":\"http://h/m.png\",\"button_text\":\"Go\","
                + "\"end_card\":\"http://h/e.html\"}},{\"type\":1,\"ad_id\":\"8\",\"media\":{\"video_url\":\"http://h/b.mp4\"}}]}}";
        ApiResponse<ApiResponse.Data<List<Campaign>>> ok = (ApiResponse<ApiResponse.Data<List<Campaign>>>) parse(body);
        assertEquals(0, ok.getCode());
        assertEquals("US", ok.getCountryCode());
        assertTrue(ok.getAge());
        assertEquals(30, ok.getLoadTimeout());
        assertEquals(10, ok.getData().getRewardAmount());
        assertEquals(3600, ok.getData().getCacheTtl());
        List<Campaign> list = ok.getData().getList();
        assertEquals(2, list.size());
        Campaign a = list.get(0);
        assertEquals("7", a.getAdId());
        assertEquals("2.5", a.getEcpm());
        assertEquals("com.example.a", a.getBundleId());
        // getUIType returns the JSON type field.
        assertEquals(2, a.getUIType());
        assertEquals("http://h/a.apk", a.getDownloadUrl());
        MediaInfo m = a.getMedia();
        // The media identifier is the video_url value.
        assertEquals("http://h/a.mp4", m.getIdentifier());
        assertEquals("T", m.getTitle());
        assertEquals("http://h/i.png", m.getIcon());
        assertEquals("http://h/m.png", m.getImageUrl());
        assertEquals("Go", m.getButtonText());
        assertEquals("http://h/e.html", m.getEndCard());
        assertEquals("http://h/b.mp4", list.get(1).getMedia().getIdentifier());

        // A refusal with a non-zero code and null data still parses, keeping its code and a null
        // data.
        ApiResponse<?> refused = (ApiResponse<?>) parse("{\"code\":20001,\"msg\":\"bad sign\",\"data\":null}");
        assertEquals(20001, refused.getCode());
        assertNull(refused.getData());
    }

    @Test
    public void freshnessAndBidding() {
        Campaign c = campaign("10");
        // A new campaign counts as fresh.
        assertTrue(c.isFresh());
        c.createTime = System.currentTimeMillis() - 29 * 60_000L;
        // 29 minutes leaves a one-minute margin for the clock moving between this assignment and
        // isFresh; 30 minutes plus 1 ms is already past the limit.
        assertTrue(c.isFresh());
        c.createTime = System.currentTimeMillis() - 30 * 60_000L - 1;
        assertFalse("older than 30 min", c.isFresh());

        // accept is true when the other campaign's ecpm is at most this one's (10), including a
        // tie and a null campaign. It is false for 10.5.
        assertTrue(c.accept((Campaign) null));
        assertTrue(c.accept(campaign("10")));
        assertTrue(c.accept(campaign("9.5")));
        assertFalse(c.accept(campaign("10.5")));
        assertTrue("no ecpm counts as 0", c.accept(campaign("")));
        // A campaign with the non-numeric ecpm x loses against 0.1.
        assertFalse(campaign("x").accept(campaign("0.1")));
        // The numeric form follows the same rule: a tie at 10.0 is accepted, 10.01 is not.
        assertTrue(c.accept(10.0));
        assertFalse(c.accept(10.01));
    }

    @Test
    public void statsWithoutListAndSecondCampaignSurviveTheirRoundTrips() throws Exception {
        ReferStats stats = new ReferStats();
        stats.setReferValue(2.5);
        // No list was set, so the list must still be null after the JSON round trip.
        ReferStats back = JsonModel.JsonParser.parse(ReferStats.class, stats.toJson().toString());
        assertEquals(2.5, back.getReferValue(), 0);
        assertNull(back.getList());

        com.zenrovik.ads.internal.model.Campaign c = new com.zenrovik.ads.internal.model.Campaign();
        c.parseFromJson("{\"ad_id\":\"7\",\"unique_track_id\":\"trk-1\",\"track_type\":\"2\","
                + "\"land_page\":\"http://h/l\",\"type\":2,\"media\":{\"video_url\":\"http://h/a.mp4\"}}", null);
        Parcel parcel = Parcel.obtain();
        c.writeToParcel(parcel, 0);
        // The position is rewound to 0 so createFromParcel reads from the first written value.
        parcel.setDataPosition(0);
        com.zenrovik.ads.internal.model.Campaign read = com.zenrovik.ads.internal.model.Campaign.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("trk-1", read.getUnique_track_id());
        assertEquals("2", read.getTrack_type());
        assertEquals("http://h/l", read.getLand_page());
        assertEquals(2, read.getType());
        assertEquals("http://h/a.mp4", read.getMedia().getIdentifier());
    }

    /**
     * Sets the ecpm field directly; every other field keeps its default.
     */
    private static Campaign campaign(String ecpm) {
        Campaign c = new Campaign();
        c.ecpm = ecpm;
        return c;
    }

    private static Object parse(String body) throws Exception {
        Type type = ((ParameterizedType) ApiService.class.getMethod("getRewardVideoList", int.class, String.class,
                String.class, String.class).getGenericReturnType()).getActualTypeArguments()[0];
        return new ApiConverterFactory().responseBodyConverter(type, new Annotation[0], null)
                .convert(ResponseBody.create(body, null));
    }
}

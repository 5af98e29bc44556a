/*
 * Holds one serializable banner entry. The only constructor sets just the local image resource,
 * the jump target and the local-image flag, so id, bannerUrl, the name and label fields, status
 * and type stay null. getDefaultInfoPublicData builds a fixed set of such local banners.
 */
package com.tormetra.app.entity;

import com.tormetra.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BannerModel implements Serializable {
    public String id;
    public int localImage;
    public String bannerUrl;
    public String activityName;
    public String labelValue;
    public boolean isLocalImage;
    public String bannerStatus;
    public String bannerType;
    public String jumpUrl;

    public BannerModel(int localImage, String jumpUrl) {
        this.localImage = localImage;
        this.jumpUrl = jumpUrl;
        this.isLocalImage = true;
    }

    /**
     * Each call returns a new mutable list of three entries sharing one mipmap image. The first
     * and third entries have the same jump target.
     */
    public static List<BannerModel> getDefaultInfoPublicData() {
        List<BannerModel> banners = new ArrayList<>();

        BannerModel information0 = new BannerModel(R.mipmap.channel_default_banner, "https://www.baidu.com");
        BannerModel information1 = new BannerModel(R.mipmap.channel_default_banner, "https://www.sougou.com");
        BannerModel information2 = new BannerModel(R.mipmap.channel_default_banner, "https://www.baidu.com");
        banners.add(information0);
        banners.add(information1);
        banners.add(information2);
        return banners;
    }

}

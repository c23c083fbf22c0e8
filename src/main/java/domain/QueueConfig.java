/*
 * Store-wide queue settings: business type, shop name, ad text, token, TV display mode and video
 * URL, the WeChat-queue print flag, sound settings and ticket number length. Categories are held
 * three ways: a list, plus maps by code and by id. setCategoryConfigList rebuilds both maps from
 * the list, so categories should only be replaced through it. isShowTv turns the display mode
 * string into a yes or no for video mode.
 */
package domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 排队配置
 */
public class QueueConfig
{
    private String type; //业务类型
    private String name; //店家名称
    private String adText;  //广告
    private String token;
    private String tvStyle; //显示模式，video 为视频
    private String vedioUrl; //视频地址
    private boolean wxQueuePrint;
    private SoundConfig soundConfig;
    /**
     * Stored by reference. Entries added to this list later, including through
     * getCategoryConfigList, do not reach the two maps.
     */
    private List<CategoryConfig> categoryConfigList = new ArrayList<>();  //品类List
    private Map<String, CategoryConfig> categoryConfigMap = new HashMap<>();  //品类map
    private  Map<Integer, CategoryConfig> categoryConfigIdMap = new HashMap<>();  //品类map
    /**
     * Starts at 0 until setNumLength is called.
     */
    private int numLength = 0; //票号长度

    public List<CategoryConfig> getCategoryConfigList()
    {
        return categoryConfigList;
    }

    /**
     * Both maps are cleared first, so categories from an earlier list disappear. A duplicate code
     * or id keeps the last entry.
     */
    public void setCategoryConfigList(List<CategoryConfig> categoryConfigList)
    {
        this.categoryConfigList = categoryConfigList;
        categoryConfigMap.clear();
        for (CategoryConfig categoryConfig : categoryConfigList)
        {
            categoryConfigMap.put(categoryConfig.getCategoryCode(), categoryConfig);
        }
        categoryConfigIdMap.clear();
        for (CategoryConfig categoryConfig : categoryConfigList)
        {
            categoryConfigIdMap.put(categoryConfig.getCategoryId(), categoryConfig);
        }
    }

    public CategoryConfig getCategoryConfig(String categoryCode)
    {
        // Returns null for an unknown code.
        return categoryConfigMap.get(categoryCode);
    }

    public CategoryConfig getCategoryConfigById(Integer categoryId)
    {
        return categoryConfigIdMap.get(categoryId);
    }

    public SoundConfig getSoundConfig()
    {
        return soundConfig;
    }

    public void setSoundConfig(SoundConfig soundConfig)
    {
        this.soundConfig = soundConfig;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getTvStyle()
    {
        return tvStyle;
    }

    public void setTvStyle(String tvStyle)
    {
        this.tvStyle = tvStyle;
    }

    public boolean isShowTv()
    {
        // StringUtils.equals treats null as unequal, so an unset style gives false. Only the exact
        // lowercase "video" gives true.
        return StringUtils.equals("video",getTvStyle());
    }

    public String getVedioUrl() {
        return vedioUrl;
    }

    public void setVedioUrl(String vedioUrl) {
        this.vedioUrl = vedioUrl;
    }

    public boolean isWxQueuePrint() {
        return wxQueuePrint;
    }

    public void setWxQueuePrint(boolean wxQueuePrint) {
        this.wxQueuePrint = wxQueuePrint;
    }

    public int getNumLength() {
        return numLength;
    }

    public void setNumLength(int numLength) {
        this.numLength = numLength;
    }
}

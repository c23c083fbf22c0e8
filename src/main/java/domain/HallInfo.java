/*
 * Single shared record of every category's live progress, created eagerly and reached through
 * getInstance.
 */
package domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HallInfo
{
    private static HallInfo intance = new HallInfo();
    /**
     * Keyed by category code. It indexes the same objects that sit in categoryProgressList, so
     * updates through it show up in the list.
     */
    private Map<String, CategoryProgress> categoryProgressMap = new HashMap<>();
    private List<CategoryProgress> categoryProgressList = new ArrayList<>();

    public static HallInfo getInstance()
    {
        return intance;
    }

    public List<CategoryProgress> getCategoryProgressList()
    {
        return categoryProgressList;
    }

    /**
     * The list is kept as given and each entry is indexed by its config's code. If two entries
     * share a code, the later one wins the map slot.
     */
    public void setCategoryProgressList(List<CategoryProgress> categoryProgressList)
    {
        this.categoryProgressList = categoryProgressList;
        for (CategoryProgress categoryProgress : categoryProgressList)
        {
            categoryProgressMap.put(categoryProgress.getCategoryConfig().getCategoryCode(), categoryProgress);
        }
    }

    /**
     * An unknown code is ignored silently, and the same holds for updateLatestWaitNum.
     */
    public void updateCurCallNum(String categoryCode, int callNum)
    {
        CategoryProgress categoryProgress = categoryProgressMap.get(categoryCode);
        if (categoryProgress != null)
            categoryProgress.setCurNum(callNum);
    }

    public void updateLatestWaitNum(String categoryCode, int latestWaitNum)
    {
        CategoryProgress categoryProgress = categoryProgressMap.get(categoryCode);
        if (categoryProgress != null)
            categoryProgress.setLatestWaitNum(latestWaitNum);
    }

    /**
     * Returns null for a code that has not been indexed.
     */
    public CategoryProgress getCategoryProgress(String categoryCode)
    {
        return categoryProgressMap.get(categoryCode);
    }
}

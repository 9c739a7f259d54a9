package co.cytero.tvapp.models;

import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One season of a series on the details screen: its number (from 1) and its episodes in order.
 */
public class SeriesSeason {

    private int mSeasonNo;
    /**
     * Null until setEpisodes is called; a new SeriesSeason also has season number 0 until set.
     */
    private List<VideoItem> mEpisodes;

    public int getSeasonNo() {
        return mSeasonNo;
    }

    public void setSeasonNo(int seasonNo) {
        mSeasonNo = seasonNo;
    }

    public List<VideoItem> getEpisodes() {
        return mEpisodes;
    }

    public void setEpisodes(ArrayList<VideoItem> episodes) {
        mEpisodes = episodes;
    }
}

/*
 * Holds an item view and its thumbnail image view, and loads a video's thumbnail URL into that
 * view with centre-crop scaling through the image utility builder.
 */
package co.cytero.videoapp.ui.util;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.core.api.model.VideoMetadata;
import co.cytero.videoapp.R;
import co.cytero.videoapp.util.ImageUtil;

import com.facebook.drawee.view.SimpleDraweeView;

public class BaseThumbViewHolder {
    public final View itemView;
    @BindView(R.id.thumbnail)
    protected SimpleDraweeView thumb;

    public BaseThumbViewHolder(View view) {
        ButterKnife.bind(this, view);
        itemView = view;
        // Reassigns the same thumbnail view the ButterKnife bind just set, this time looked up
        // directly by id.
        thumb = (SimpleDraweeView) view.findViewById(R.id.thumbnail);
    }

    protected void loadPreview(VideoMetadata data, int defaultImgResourceId, String reportName){
        // Null metadata loads nothing and leaves whatever image the view already shows.
        if(data!=null){
            String defaultUrl = data.getThumb();
            ImageUtil.builder().setView(thumb)
                    .setRawUrl(defaultUrl)
                    .setLogSubject(reportName)
                    .setTransformationType(ImageUtil.Builder.TransformationType.CENTER_CROP)
                    .show();
        }
    }

    public void setThumbVisibility(int visibility) {
        if (thumb != null) {
            thumb.setVisibility(visibility);
        }
    }
}

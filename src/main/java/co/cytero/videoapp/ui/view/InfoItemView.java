/*
 * Vertical layout showing a title and a description, inflated from a layout resource with its text
 * views bound by ButterKnife. The title can come from an XML attribute. The description is parsed
 * as HTML, and both its explicit anchors and any bare web addresses become tappable links.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.videoapp.R;

public class InfoItemView extends LinearLayout {
    @BindView(R.id.title)
    protected TextView mTitleView;

    @BindView(R.id.description)
    protected TextView mDescriptionView;

    public InfoItemView(Context context) {
        this(context, null);
    }

    public InfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_info_item, this);
        // Binding must follow inflation so the title and description views exist; setTitle below
        // depends on it.
        ButterKnife.bind(this, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoItemView);
        String title = a.getString(0);
        a.recycle();

        // Without the attribute, the inflated title text is left as it is.
        if (title != null) {
            setTitle(title);
        }
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setDescription(String description) {
        Spannable text = new SpannableString(Html.fromHtml(description));
        // Records each HTML anchor's range first, because Linkify.addLinks removes existing URL
        // spans before adding its own.
        URLSpan[] anchors = text.getSpans(0, text.length(), URLSpan.class);
        int[] starts = new int[anchors.length];
        int[] ends = new int[anchors.length];
        for (int i = 0; i < anchors.length; i++) {
            starts[i] = text.getSpanStart(anchors[i]);
            ends[i] = text.getSpanEnd(anchors[i]);
        }
        Linkify.addLinks(text, Linkify.WEB_URLS);
        for (int i = 0; i < anchors.length; i++) {
            // Re-attaches the saved anchors at their original ranges so HTML links keep their
            // targets alongside the detected addresses.
            text.setSpan(anchors[i], starts[i], ends[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mDescriptionView.setText(text);
        // A movement method is set only when there are links to tap; otherwise the view keeps its
        // current one.
        if (text.getSpans(0, text.length(), URLSpan.class).length > 0) {
            mDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}

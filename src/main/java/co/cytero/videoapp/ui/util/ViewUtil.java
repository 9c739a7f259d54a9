/*
 * Small view helpers: read an EditText's text, show a relative time or hide the view when there is
 * no date, and render HTML into a TextView.
 */
package co.cytero.videoapp.ui.util;

import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.cytero.videoapp.util.FormatUtil;

import java.util.Date;

public class ViewUtil {

    public static String getText(EditText editText) {
        return editText.getText().toString();
    }

    public static void bindTimeAgo(Date date, TextView textView, Resources resources) {
        if (date != null) {
            textView.setText(FormatUtil.formatTimestampAsTimeAgo(resources, date.getTime()));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public static void showHtmlText(TextView textView, String rawText) {
        // Null is set as is rather than passed to Html.fromHtml; API 24 and later use the flags
        // overload, older versions the single-argument form.
        if (rawText == null) {
            textView.setText(rawText);
        } else if (Build.VERSION.SDK_INT >= 24) {
            textView.setText(Html.fromHtml(rawText, 0));
        } else {
            textView.setText(Html.fromHtml(rawText));
        }
    }

}

/*
 * Makes links inside a TextView respond to touches. A down press highlights the touched span, and
 * a release opens it through the optional listener, through the in-app guide for URL spans, or
 * through the span's own onClick. Touches outside any span clear the highlight and, like every
 * other motion action, fall through to LinkMovementMethod.
 */
package com.rensafen.mercari;

import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.util.Strings;

public class UrlLinkMovementMethod extends LinkMovementMethod
{
    public void setUrlClickListener(OnUrlClickListener listener) {
        this.urlClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();
        int cx, cy;
        ClickableSpan[] links;
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
        {
            cx = (int) event.getX();
            cy = (int) event.getY();

            // Converts the view-relative touch point into layout coordinates; for example, x 50
            // with left padding 10 and scrollX 0 gives 40.
            cx -= widget.getTotalPaddingLeft();
            cy -= widget.getTotalPaddingTop();

            cx += widget.getScrollX();
            cy += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(cy);
            int offset = layout.getOffsetForHorizontal(line, cx);

            // When spans overlap at the offset, only the first one returned is acted on.
            links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if(links.length != 0){
                if(action == MotionEvent.ACTION_UP)
                {
                    if(links[0] instanceof URLSpan && this.urlClickListener != null) {
                        String url = ((URLSpan)links[0]).getURL();
                        Uri uri = Uri.parse(url);
                        this.urlClickListener.onUrlClick(widget, uri);
                    } else if(links[0] instanceof  URLSpan) {
                        String url = ((URLSpan)links[0]).getURL();
                        // Without a listener, the URL gets its prefix from Strings.prependPrefix
                        // and opens in the guide of whichever activity is current.
                        url = Strings.prependPrefix(url);
                        BaseActivity.gotoGuide(ThisApplication.getInstance().getCurrentActivity(), url);
                    } else {
                        links[0].onClick(widget);
                    }
                }else if(action == MotionEvent.ACTION_DOWN)
                {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                }
                // Returning true consumes the event, so the base class does not handle the link a
                // second time.
                return true;
            }else
            {
                Selection.removeSelection(buffer);
            }

        }

        return super.onTouchEvent(widget, buffer, event);
    }

    public interface OnUrlClickListener {
        void onUrlClick(TextView view, Uri url);
    }

    OnUrlClickListener urlClickListener = null;
}

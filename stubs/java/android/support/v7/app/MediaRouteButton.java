// Stand-in for mediarouter-v7's MediaRouteButton (not served here): the cast action view, holding its selector and dialog factory.
// It measures as an action button (48dp) and draws a plain placeholder: one solid square.
package android.support.v7.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library button, this one only draws a grey square and opens no route dialog when
 * clicked.
 */
public class MediaRouteButton extends View {
    private final Paint paint = new Paint();
    private MediaRouteSelector selector;
    private MediaRouteDialogFactory dialogFactory;

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        this.dialogFactory = factory;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight()) / 2;
        paint.setColor(0xFFE0E0E0);
        canvas.drawRect((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2, paint);
    }
}

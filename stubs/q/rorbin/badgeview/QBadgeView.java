// Stand-in for the badge view library (no package is served): draws a count in a red dot over a
// corner of its target view and nothing at 0.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

public class QBadgeView extends Drawable {

    public View target;
    public int gravity = Gravity.END | Gravity.TOP;
    public int count = 0;
    public float density;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public QBadgeView bindTarget(View target) {
        this.target = target;
        target.getOverlay().add(this);
        return this;
    }

    public QBadgeView setBadgeGravity(int gravity) {
        this.gravity = gravity;
        if (target != null) target.invalidate();
        return this;
    }

    public QBadgeView setBadgeNumber(int count) {
        this.count = count;
        if (target != null) target.invalidate();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // A negative count draws nothing here, while the library draws a plain dot without a
        // number for it.
        if (count <= 0 || target == null) {
            return;
        }
        float r = 8 * density;
        float x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? r : target.getWidth() - r;
        float y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? target.getHeight() - r : r;
        paint.setColor(Color.RED);
        canvas.drawCircle(x, y, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(count > 99 ? "99+" : String.valueOf(count), x, y + 3.5f * density, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

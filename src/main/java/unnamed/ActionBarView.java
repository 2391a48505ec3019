/*
 * Builds a custom action bar view with a title, an updates icon and a badge, all colored from
 * Blue's action bar colors, and subscribes the instance to the default EventBus. Once subscribed,
 * each UpdatesEvent hides the badge on the main thread. unregister removes the instance from the
 * same bus again.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import de.greenrobot.event.EventBus;

public class ActionBarView {

    public View root;
    public TextView badge;
    public ImageView icon;
    public TextView title;

    public ActionBarView(Activity act, View.OnClickListener listener) {
        // With a null parent, the layout params declared on the layout's root are not applied
        // until the caller attaches root somewhere.
        root = LayoutInflater.from(act).inflate(R.layout.drawer_custom_action_bar, null);
        root.findViewById(R.id.updates_icon).setOnClickListener(listener);
        badge = (TextView)root.findViewById(R.id.badge);
        icon = (ImageView)root.findViewById(R.id.icon);
        title = (TextView) root.findViewById(R.id.title);
        title.setTextColor(Blue.getActionBarTextColor(act));
        icon.setImageDrawable(DrawableUtils.tint(act,R.drawable.ic_updates_center, Blue.getActionBarTextColor(act) ));
        GradientDrawable sd = new GradientDrawable();
        sd.setShape(GradientDrawable.RECTANGLE);
        sd.setColor(Blue.getActionbarColor(act));
        sd.setStroke(AppHelper.dpToPx(1.0f),Blue.getActionBarTextColor(act));
        // The badge background is a filled rectangle with a 45-pixel corner radius and a 1 dp
        // outline, converted to pixels by AppHelper, in the text color.
        sd.setCornerRadius(45.0f);
        badge.setBackground(sd);
        badge.setVisibility(View.GONE);

        EventBus bus = EventBus.getDefault();
        // Registration on the default bus is done only when this is not registered yet.
        if (!bus.isRegistered(this))
            bus.register(this);
    }

    /**
     * Works on the same default bus the constructor registered with.
     */
    public void unregister(){
        EventBus bus = EventBus.getDefault();
        bus.unregister(this);
    }

    public void hide(){root.setVisibility(View.GONE);}

    public void setTitle(String t){
        title.setText(t);
    }

    /**
     * The bus calls this on the main thread. It only ever hides the badge.
     */
    public void onEventMainThread(UpdatesEvent event) {
        badge.setVisibility(View.GONE);
    }
}

/*
 * Lets the user choose which map layers to show: four layer groups, an all option and a text
 * toggle. Selections live in boolean fields. Every change is broadcast on the default EventBus, as
 * a LayerEvent with four flags or a LayerTextEvent for the text toggle, so the map screen reacts
 * through events rather than a callback. The all state is exclusive: while in it the four layer
 * flags are false, yet the event reports all four true, and turning every layer on by hand
 * collapses back into it. Call builder() before setStatus() and show().
 */
package cc.xf119.lib.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.event.LayerEvent;
import cc.xf119.lib.event.LayerTextEvent;

import io.rong.eventbus.EventBus;

public class MapLayerDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    /**
     * The default display is read once in the constructor and used only to size the dialog
     * background.
     */
    private Display display;

    private RelativeLayout rl_showName;
    private LinearLayout ll_all, ll_person, ll_hydrant, ll_water, ll_build, lLayout_bg;
    private ImageView iv_showName, iv_all, iv_person, iv_hydrant, iv_water, iv_build;

    /**
     * The dialog starts in all mode with no layer flag and no text flag set.
     */
    private boolean showText = false, showAll = true, showPerson = false, showHyd = false, showWater = false, showBuild = false;


    public MapLayerDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public MapLayerDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.map_layer_dialog, null);
        lLayout_bg = (LinearLayout)view.findViewById(R.id.lLayout_bg);
        ll_all = (LinearLayout)view.findViewById(R.id.map_layer_ll_all);
        ll_person = (LinearLayout)view.findViewById(R.id.map_layer_ll_person);
        ll_hydrant = (LinearLayout) view.findViewById(R.id.map_layer_ll_hydrant);
        ll_water = (LinearLayout) view.findViewById(R.id.map_layer_ll_water);
        ll_build = (LinearLayout) view.findViewById(R.id.map_layer_ll_build);
        rl_showName = (RelativeLayout)view.findViewById(R.id.map_layer_rl_showName);
        iv_showName = (ImageView)view.findViewById(R.id.map_layer_iv_showName);
        iv_all = (ImageView)view.findViewById(R.id.map_layer_iv_all);
        iv_person = (ImageView)view.findViewById(R.id.map_layer_iv_person);
        iv_hydrant = (ImageView)view.findViewById(R.id.map_layer_iv_hydrant);
        iv_water = (ImageView)view.findViewById(R.id.map_layer_iv_water);
        iv_build = (ImageView)view.findViewById(R.id.map_layer_iv_build);
        ll_all.setOnClickListener(this);
        ll_person.setOnClickListener(this);
        ll_hydrant.setOnClickListener(this);
        ll_water.setOnClickListener(this);
        ll_build.setOnClickListener(this);
        rl_showName.setOnClickListener(this);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public MapLayerDialog setStatus(boolean hasPerson, boolean hasHydrant, boolean hasWater, boolean hasBuild, boolean hasText) {
        // All mode is chosen only when all four layers are passed as true.
        showAll = hasPerson && hasHydrant && hasWater && hasBuild;
        showPerson = hasPerson;
        showHyd = hasHydrant;
        showWater = hasWater;
        showBuild = hasBuild;
        showText = hasText;

        // A false hasText leaves the text icon unchanged, though showText is still set to false.
        if (hasText) {
            iv_showName.setImageResource(showText ? R.drawable.icon_m_x_2 : R.drawable.icon_m_x_1);
        }
        if (showAll) {
            // This path also clears the four layer flags and posts a LayerEvent, so calling
            // setStatus can notify event listeners.
            showAllListener();
        } else {
            iv_all.setImageResource(R.drawable.icon_quan_1);
            // Only layers passed as true get their icon set; the others keep whatever icon they
            // already show.
            if (hasPerson) {
                iv_person.setImageResource(showPerson ? R.drawable.icon_m_person_2 : R.drawable.icon_m_person_1);
            }
            if (hasHydrant) {
                iv_hydrant.setImageResource(showHyd ? R.drawable.icon_m_xhs_2 : R.drawable.icon_m_xhs_1);
            }
            if (hasWater) {
                iv_water.setImageResource(showWater ? R.drawable.icon_m_water_2 : R.drawable.icon_m_water_1);
            }
            if (hasBuild) {
                iv_build.setImageResource(showBuild ? R.drawable.icon_m_build_2 : R.drawable.icon_m_build_1);
            }
        }
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Enters all mode: clears the layer flags, selects the all icon, deselects every layer icon
     * and posts an event with all four layers on.
     */
    private void showAllListener() {
        showAll = true;
        showPerson = false;
        showHyd = false;
        showWater = false;
        showBuild = false;
        iv_all.setImageResource(R.drawable.icon_quan_2);
        iv_hydrant.setImageResource(R.drawable.icon_m_xhs_1);
        iv_person.setImageResource(R.drawable.icon_m_person_1);
        iv_water.setImageResource(R.drawable.icon_m_water_1);
        iv_build.setImageResource(R.drawable.icon_m_build_1);
        EventBus.getDefault().post(new LayerEvent(true, true, true, true));
    }

    /**
     * Recomputes and stores showAll from the four flags as a side effect, so it is more than a
     * getter.
     */
    private boolean getShowAll() {
        showAll = showPerson && showHyd && showWater && showBuild;
        return showAll;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.map_layer_ll_all) {
            showAllListener();
        } else if (id == R.id.map_layer_ll_person) {
            // Example: from all mode, where all four flags are false, a tap here gives person true
            // and the rest false. getShowAll() is then false, and the posted event shows only the
            // person layer.
            showPerson = !showPerson;
            // Once the fourth layer is turned on by hand, the state collapses into all mode, which
            // clears the flags and posts the all-on event instead of the per-layer one.
            if(getShowAll()) {
                showAllListener();
                return;
            }
            // The state is leaving all mode, so the all icon is shown deselected.
            iv_all.setImageResource(R.drawable.icon_quan_1);
            iv_person.setImageResource(showPerson ? R.drawable.icon_m_person_2 : R.drawable.icon_m_person_1);
            // Posts the current flags in the fixed order person, hydrant, water, build.
            EventBus.getDefault().post(new LayerEvent(showPerson, showHyd, showWater, showBuild));
        } else if (id == R.id.map_layer_ll_hydrant) {
            // Turning the last selected layer off leaves all four flags false and posts an all-off
            // event; it does not return to all mode.
            showHyd = !showHyd;
            if(getShowAll()) {
                showAllListener();
                return;
            }
            iv_all.setImageResource(R.drawable.icon_quan_1);
            iv_hydrant.setImageResource(showHyd ? R.drawable.icon_m_xhs_2 : R.drawable.icon_m_xhs_1);
            EventBus.getDefault().post(new LayerEvent(showPerson, showHyd, showWater, showBuild));
        } else if (id == R.id.map_layer_ll_water) {
            showWater = !showWater;
            if(getShowAll()) {
                showAllListener();
                return;
            }
            iv_all.setImageResource(R.drawable.icon_quan_1);
            iv_water.setImageResource(showWater ? R.drawable.icon_m_water_2 : R.drawable.icon_m_water_1);
            EventBus.getDefault().post(new LayerEvent(showPerson, showHyd, showWater, showBuild));
        } else if (id == R.id.map_layer_ll_build) {
            showBuild = !showBuild;
            if(getShowAll()) {
                showAllListener();
                return;
            }
            iv_all.setImageResource(R.drawable.icon_quan_1);
            iv_build.setImageResource(showBuild ? R.drawable.icon_m_build_2 : R.drawable.icon_m_build_1);
            EventBus.getDefault().post(new LayerEvent(showPerson, showHyd, showWater, showBuild));
        } else if (id == R.id.map_layer_rl_showName) {
            // The text toggle is independent of the layer flags and never touches all mode. It
            // posts a LayerTextEvent with a fixed key and the new value.
            showText = !showText;
            iv_showName.setImageResource(showText ? R.drawable.icon_m_x_2 : R.drawable.icon_m_x_1);
            EventBus.getDefault().post(new LayerTextEvent("event_layer_show_text", showText));
        }
    }
}

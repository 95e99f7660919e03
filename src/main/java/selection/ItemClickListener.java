/*
 * One listener class serves both screens. kind decides what target is and how a tap is handled,
 * and any other kind ignores taps. The root screen hands itself to the option screen through
 * LuOptionSetActivity.sInstance, and both kinds look settings up in the root's settingCells by
 * key.
 */
package selection;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import camera.link.CameraClient;
import camera.link.MenuSetting;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.ActionClickListener;
import com.garretro.marubox.activity.LuOptionSetActivity;
import com.garretro.marubox.activity.LuRootSettingActivity;

import settinglist.SettingItem;

import java.util.ArrayList;

/**
 * Row clicks of the family 3 settings screens. kind 2 (LuRootSettingActivity): a setting row opens
 * its option list, the reset row asks before resetting the device. kind 1 (LuOptionSetActivity):
 * the chosen option is sent to the device; when it takes it, the setting shows it and the list
 * closes, else the failure toast shows.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 1: {
                LuOptionSetActivity optionActivity = (LuOptionSetActivity) target;
                // Rows at or past the end of dataList do nothing.
                if (position >= optionActivity.dataList.size()) {
                    return;
                }
                // Kind 2 sets sInstance just before it starts this screen. If the option screen is
                // opened any other way, sInstance may be null or point at an older root.
                LuRootSettingActivity root = (LuRootSettingActivity) LuOptionSetActivity.sInstance;
                MenuSetting cell = root.settingCells.get(optionActivity.identify);
                // The raw option at the tapped position is sent, not its translated label. For
                // options "0", "1", "2", a tap on the third row sends 2 as a short. A non-numeric
                // option throws NumberFormatException.
                String option = (String) cell.options.get(position);
                int result = CameraClient.getInstance().sendWithSubcommand((byte) 0x66, (short) cell.typeCode,
                        Short.parseShort(option), new byte[0]);
                // Only a zero result updates the setting, marks the row and closes the list; on
                // failure the option screen stays open.
                if (result == 0) {
                    cell.selectOption(option);
                    optionActivity.selectedIndex = position;
                    optionActivity.adapter.notifyDataSetChanged();
                    optionActivity.finish();
                } else {
                    Toast.makeText(optionActivity, optionActivity.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 2: {
                LuRootSettingActivity root = (LuRootSettingActivity) target;
                SettingItem item = root.items.get(position);
                // Only type 0 setting rows react; gap, option and tip rows are ignored.
                if (item.type != 0) {
                    return;
                }
                // The reset row is handled before the settingCells lookup. Confirming passes the
                // tap to ActionClickListener kind 5; the cancel button has no listener, so the
                // dialog just closes.
                if (item.key.equals("g_reset_cell")) {
                    new AlertDialog.Builder(root)
                            .setMessage(root.getString(R.string.restore_factory_confirm_msg))
                            .setPositiveButton(root.getString(R.string.menu_confirm), new ActionClickListener(5, root))
                            .setNegativeButton(root.getString(R.string.menu_cancel), null)
                            .show();
                    return;
                }
                MenuSetting cell = root.settingCells.get(item.key);
                // A key with no setting cell opens nothing.
                if (cell == null) {
                    return;
                }
                ArrayList<String> labels = new ArrayList<String>();
                // The labels keep the order of translatedOptions. That order must line up with
                // options, because kind 1 maps the tapped position back into options.
                for (Object label : cell.translatedOptions) {
                    labels.add(String.valueOf(label));
                }
                // Set before startActivity, so the option screen can find this root when one of
                // its rows is tapped.
                LuOptionSetActivity.sInstance = root;
                Intent intent = new Intent(root, LuOptionSetActivity.class);
                intent.putExtra("title", root.titles.get(item.key));
                intent.putExtra("index", cell.selectedIndex);
                intent.putStringArrayListExtra("dataArr", labels);
                intent.putExtra("identify", item.key);
                intent.putExtra("tip", "");
                root.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}

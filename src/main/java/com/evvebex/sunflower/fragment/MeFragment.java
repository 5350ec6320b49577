package com.evvebex.sunflower.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.me.ContactCustomServiceActivity;
import com.evvebex.sunflower.activity.me.MyQRCodeActivity;
import com.evvebex.sunflower.activity.me.PersonalSettingActivity;
import com.evvebex.sunflower.activity.me.SettingActivity;

import java.io.File;

/**
 * The "me" tab: a list of entries to the own profile, the own QR code, customer service, the
 * settings, and sharing the app.
 */
public class MeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final int ITEM_PERSONAL_INFO = 0;
    private static final int ITEM_MY_QR_CODE = 1;
    private static final int ITEM_CUSTOM_SERVICE = 2;
    private static final int ITEM_SETTING = 3;
    private static final int ITEM_SHARE = 4;

    private static final int[] ITEM_LABELS = {
            R.string.me_personal_info,
            R.string.me_main_my_qr_code,
            R.string.me_main_custom_service,
            R.string.me_main_setting,
            R.string.me_main_go_share
    };

    /**
     * 0 means no icon.
     */
    private static final int[] ITEM_ICONS = {
            0,
            R.drawable.my_qr_code,
            R.drawable.custom_service,
            0,
            R.drawable.go_shares
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.back).setVisibility(View.INVISIBLE);
        ((TextView) getView().findViewById(R.id.title)).setText(R.string.me_main_title);

        String[] labels = new String[ITEM_LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(ITEM_LABELS[i]);
        }
        ListView list = (ListView) getView().findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(ITEM_ICONS[position], 0, 0, 0);
                return row;
            }
        });
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case ITEM_PERSONAL_INFO:
                startActivity(new Intent(getActivity(), PersonalSettingActivity.class));
                break;
            case ITEM_MY_QR_CODE:
                // Without an "item" extra the screen shows the own user's code.
                startActivity(new Intent(getActivity(), MyQRCodeActivity.class));
                break;
            case ITEM_CUSTOM_SERVICE:
                startActivity(new Intent(getActivity(), ContactCustomServiceActivity.class));
                break;
            case ITEM_SETTING:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case ITEM_SHARE:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * Offers the app's name, with the share logo the application saved at start-up when it is
     * there, to any app that can send it.
     */
    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
        File cacheDir = getActivity().getExternalCacheDir();
        File logo = cacheDir == null ? null
                : new File(cacheDir.getPath() + SunflowerApplication.SUNFLOWER_PIC_CACHE_LOGO);
        if (logo != null && logo.exists()) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logo));
        } else {
            intent.setType("text/plain");
        }
        startActivity(Intent.createChooser(intent, getString(R.string.me_main_go_share)));
    }
}

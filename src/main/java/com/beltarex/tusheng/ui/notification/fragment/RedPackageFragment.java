/*
 * Shows a red-package notification. It reads the content and code from the host
 * NotificationDetailActivity's bean, puts them into two text views through format string
 * resources, and on a long press of the copy view puts the code on the clipboard and shows a
 * toast. It only works when hosted by NotificationDetailActivity with its bean already set.
 */
package com.beltarex.tusheng.ui.notification.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ui.notification.NotificationDetailActivity;

public class RedPackageFragment extends Fragment {


    public static RedPackageFragment newInstance() {
        RedPackageFragment fragment = new RedPackageFragment();
        return fragment;
    }

    NotificationDetailActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException in any other host; onCreate runs before onCreateView,
        // so activity is set by the time the views read the bean.
        activity = (NotificationDetailActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_red_package, container, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_red_package_code);
        TextView contentTextView = (TextView) view.findViewById(R.id.tv_content);
        contentTextView.setText(getString(R.string.find_new_point_content, activity.bean.getContent()));
        textView.setText(getString(R.string.red_package_code, activity.bean.getCode()));
        view.findViewById(R.id.copy).setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onLongClick(View view) {

                // Uses the older android.text.ClipboardManager and its setText, hence the
                // deprecation suppression; the service object returned extends this class, so the
                // cast holds.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(activity.bean.getCode());
                Toast.makeText(getActivity(), "已复制红包码", Toast.LENGTH_SHORT).show();


                // Returning true consumes the long press, so no ordinary click is fired after it.
                return true;
            }
        });
        return view;
    }
}

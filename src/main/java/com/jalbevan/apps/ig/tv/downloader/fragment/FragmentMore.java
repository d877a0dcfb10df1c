/*
 * Shows a vertical list of app entries parsed from a JSON string held by PrefManager. onCreateView
 * only inflates the layout, creates PrefManager and finds the RecyclerView. initAppAds must run
 * after onCreateView, because it parses the JSON and attaches the adapter using those fields.
 */
package com.jalbevan.apps.ig.tv.downloader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbevan.apps.ig.tv.downloader.R;
import com.jalbevan.apps.ig.tv.downloader.adapter.AdapterAppList;
import com.jalbevan.apps.ig.tv.downloader.model.ModelAppList;
import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMore extends BaseFragment {

    private RecyclerView recyclerViewAppList;
    private AdapterAppList adapterAppList;
    ArrayList<ModelAppList> appList = new ArrayList<>();
    PrefManager prefManager;


    /**
     * position is only logged. The JSON must be an array of objects, each with title, desc,
     * app_icon, download_icon and store_link strings. getString throws on a missing key, and the
     * catch then stops parsing while keeping the entries already added.
     */
    private void initAppAds(int position) {

        Log.d("myWhat", position + "");


        // Parsing happens only while appList is empty, and the adapter is kept between calls, so
        // repeat calls only re-attach it.
        if (appList.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(prefManager.getAppListJson());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String title = obj.getString("title");
                    String desc = obj.getString("desc");
                    String app_icon = obj.getString("app_icon");
                    String download_icon = obj.getString("download_icon");
                    String store_link = obj.getString("store_link");

                    ModelAppList modelAppList = new ModelAppList.Builder()
                            .withTitle(title)
                            .withDesc(desc)
                            .withAppIcon(app_icon)
                            .withDownloadIcon(download_icon)
                            .withStoreLink(store_link)
                            .build();

                    appList.add(modelAppList);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // A new LinearLayoutManager is set on every call, while the same adapter is reused.
        recyclerViewAppList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (adapterAppList == null) {
            adapterAppList = new AdapterAppList(getActivity(), appList);
        }

        recyclerViewAppList.setAdapter(adapterAppList);


    }


    @Override
    public void fragmentBecameVisible() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_more, container, false);

        prefManager = new PrefManager(getActivity());
        recyclerViewAppList = view.findViewById(R.id.recyclerViewAppList);
        return view;
    }


}

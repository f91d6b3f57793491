/*
 * Lists policy news articles of the type passed in the intent, one server page at a time. onCreate
 * sets up the list with a clickable footer and requests page 1; each load posts articleType, pn
 * and ps, and on success appends the page to mDatas, records the page number and hands the
 * server's page info to the footer. A footer tap asks for the page after the last one loaded
 * unless a load is running. Tapping an article opens its address, prefixed with the CMS host, in
 * WebActivity.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.loadMore.LoadMoreContainer;
import com.lormevio.ui.loadMore.LoadMoreFooter;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 政策资讯：按页加载某类资讯，点击列表底部加载下一页。
 */
public class PolicyNewsActivity extends BaseActivity implements LoadMoreContainer, AdapterView.OnItemClickListener {

    public static final String PARAM_ARTICLE_TYPE = "PARAM_ARTICLE_TYPE";
    private static final String CMS_HOST = "http://cms.example";
    /**
     * Items asked for per page, sent as ps.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Read from the intent extra and sent as articleType with every request.
     */
    private String mArticleType;
    /**
     * Last page loaded without error; 0 until the first page arrives.
     */
    private int mPageNo;
    /**
     * True while a request is in flight; footer taps are ignored meanwhile.
     */
    private boolean mLoading;
    /**
     * All loaded pages in order; NewsAdapter reads this list directly.
     */
    private final List<PolicyNewsData> mDatas = new ArrayList<>();
    private NewsAdapter mAdapter;
    private LoadMoreFooter mFooter;

    public static Intent getStartIntent(Context context, String articleType) {
        Intent intent = new Intent(context, PolicyNewsActivity.class);
        intent.putExtra(PARAM_ARTICLE_TYPE, articleType);
        return intent;
    }

    @Override
    protected void getIntentData(Intent intent) {
        mArticleType = intent.getStringExtra(PARAM_ARTICLE_TYPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gjj_home_news_title);
        setSupportActionBar(toolbar);
        ListView listView = (ListView) findViewById(R.id.list_view);
        mFooter = new LoadMoreFooter(this);
        mFooter.resetState(null);
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 出错时 mPageNo 未变，再次点击重试同一页
                if (!mLoading) {
                    // After pages 1 and 2 have loaded, mPageNo is 2 and this asks for page 3.
                    loadPage(mPageNo + 1);
                }
            }
        });
        // Added as not selectable, so a footer tap reaches only its own click listener, and list
        // positions 0 to n-1 map straight to mDatas.
        listView.addFooterView(mFooter, null, false);
        mAdapter = new NewsAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        loadPage(1);
    }

    private void loadPage(final int pn) {
        // Set before the request so a second tap cannot start a duplicate load.
        mLoading = true;
        mFooter.onLoading(this);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("articleType", mArticleType);
        builder.add("pn", String.valueOf(pn));
        builder.add("ps", String.valueOf(PAGE_SIZE));
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_POLICY_NEWS(), builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // Cleared on every reply, error or success, so the footer works again.
                mLoading = false;
                // Only code 1 counts as success; any other code goes to the footer with the
                // server's description.
                if (result.getCode() != 1) {
                    mFooter.onLoadError(PolicyNewsActivity.this, result.getCode(), result.getDesc());
                    return;
                }
                try {
                    // The reply must carry results.data as an array; a missing key throws
                    // JSONException and ends in the error branch.
                    JSONObject results = result.getResult().getJSONObject("results");
                    JSONArray dataArr = results.getJSONArray("data");
                    List<PolicyNewsData> page = new ArrayList<>();
                    // The whole page is parsed into a local list first, so one bad item leaves
                    // mDatas and mPageNo untouched and a retry asks for the same page.
                    for (int i = 0; i < dataArr.length(); i++) {
                        PolicyNewsData data = new PolicyNewsData();
                        data.fromJson(dataArr.getJSONObject(i));
                        page.add(data);
                    }
                    // Advanced only after a full parse, which is what makes the footer's retry
                    // target the failed page.
                    mPageNo = pn;
                    mDatas.addAll(page);
                    mAdapter.notifyDataSetChanged();
                    // The footer gets the server's page info, decoded from the page field as a
                    // RecordCount.
                    mFooter.onLoadFinish(PolicyNewsActivity.this,
                            JsonUtil.decode(results.optString("page"), RecordCount.class));
                } catch (JSONException e) {
                    mFooter.onLoadError(PolicyNewsActivity.this, result.getCode(), e.getMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mDatas directly; an article with an empty address opens nothing.
        String arcUrl = mDatas.get(position).getArcUrl();
        if (!TextUtils.isEmpty(arcUrl)) {
            Intent intent = new Intent(this, WebActivity.class);
            // The keys match WebActivity.WEBPAGE_URL and WEBPAGE_TITLE; the address is the
            // article's path joined to the CMS host.
            intent.putExtra("WEBPAGE_URL", CMS_HOST + arcUrl);
            intent.putExtra("WEBPAGE_TITLE", "资讯");
            intent.putExtra("WEBPAGE_IS_SHARE", true);
            startActivity(intent);
        }
    }

    /**
     * Counts and items come straight from mDatas, so loadPage calls notifyDataSetChanged after
     * appending.
     */
    private class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public PolicyNewsData getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows; only a new row is inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_policy_news_home_item, parent, false);
            }
            PolicyNewsData data = getItem(position);
            SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.notice_thumbnails_img);
            // With an image path the thumbnail loads from the CMS host; without one it is cleared
            // and hidden, so a recycled row does not keep the previous article's picture.
            if (!TextUtils.isEmpty(data.getImg())) {
                image.setImageURI(Uri.parse(CMS_HOST + data.getImg()));
                image.setVisibility(View.VISIBLE);
            } else {
                image.setImageURI(null);
                image.setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.notice_subtitle)).setText(data.getNtitle());
            ((TextView) convertView.findViewById(R.id.notice_date)).setText(data.getNdate());
            return convertView;
        }
    }
}

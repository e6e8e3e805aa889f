/*
 * Shows the fields of one looked-up product. It expects a serialized ProductInfo under the "info"
 * extra, as QueryHandler sends after a successful parse. onCreate inflates the layout, binds the
 * ten TextViews in initViews, then copies each record field into its view in matchData. initViews
 * must run after setContentView, because findViewById searches the inflated layout.
 */
package com.quavetia.piats.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quavetia.piats.R;
import com.quavetia.piats.entity.ProductInfo;

/**
 * <pre>  
 *
 *      显示查询结果的Activity
 *      
 * </pre>
 *
 */
public class ResultActivity extends Activity {

    private TextView code;
    private TextView queryTime;
    private TextView name;
    private TextView company;
    private TextView createTime;
    private TextView createBatch;
    private TextView brand;
    private TextView createPlace;
    private TextView xk;
    private TextView gd_fda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(! intent.hasExtra("info")){
            finish();
        }

        // Without the extra this yields null, and matchData then closes the screen before touching
        // any view.
        ProductInfo info = (ProductInfo) intent.getSerializableExtra("info");
        setContentView(R.layout.activity_result);

        initViews();

        matchData(info);
    }

    /**
     * 设置视图内容
     */
    private void matchData(ProductInfo info){
        if(info == null){
            finish();
            return;
        }

        // Fields map one-to-one to views; a field the parser found empty shows as blank text.
        code.setText(info.code);
        queryTime.setText(info.queryTime);
        name.setText(info.name);
        company.setText(info.company);
        createTime.setText(info.createTime);
        createBatch.setText(info.createBatch);
        brand.setText(info.brand);
        createPlace.setText(info.createPlace);
        xk.setText(info.XK);
        gd_fda.setText(info.GD_FDA);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Each id must exist in activity_result, otherwise the field stays null and matchData
        // throws on setText.
        code = findViewById(R.id.code);
        queryTime = findViewById(R.id.query_time);
        name = findViewById(R.id.name);
        company = findViewById(R.id.company);
        createTime = findViewById(R.id.create_time);
        createBatch = findViewById(R.id.create_batch);
        brand = findViewById(R.id.brand);
        createPlace = findViewById(R.id.create_place);
        xk = findViewById(R.id.xk);
        gd_fda = findViewById(R.id.gd_fda);
    }


}

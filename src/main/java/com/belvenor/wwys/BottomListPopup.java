/*
 * Bottom popup that lists the saved addresses it is given and highlights, through AddressAdapter,
 * the one whose id matches addressid. Tapping a row posts an AppEvent.Address with that row's
 * fields on EventBus and closes the popup. The rlCancel row instead opens AddAddressActivity with
 * the token and closes the popup. The list, addressid and token come only from the constructor,
 * and onCreate shows tvNull when the list is empty.
 */
package com.belvenor.wwys;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.taltelor.mvp.utils.ExtendMap;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BottomListPopup extends BottomPopupView implements BaseQuickAdapter.OnItemClickListener {
    private RecyclerView rvList;
    private RelativeLayout rlKw, rlKn,rlCancel;
    AddressAdapter addressAdapter;
    List<ExtendMap<String, Object>> list = new ArrayList<>();
    ImageView ivXx;
    TextView tvNull;
    String addressid,token;
    public BottomListPopup(Context context, List<ExtendMap<String, Object>> mList,String addressid,String token) {
        super(context);
        // Keeps the caller's list object itself in place of the default empty one.
        this.list = mList;
        this.addressid=addressid;
        this.token = token;

    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ivXx = findViewById(R.id.ivXx);
        tvNull = findViewById(R.id.tvNull);
        rlCancel =  findViewById(R.id.rlCancel);
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddAddressActivity.class);
                // AddAddressActivity reads this token for its region and add requests.
                intent.putExtra("token",token);
                getContext().startActivity(intent);
                dismiss();
            }
        });
        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        addressAdapter = new AddressAdapter(getContext(),list,addressid);
        addressAdapter.setOnItemClickListener(this);
        rvList.setAdapter(addressAdapter);
        addressAdapter.setNewData(list);
        ivXx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The empty state is decided once, at creation.
        if (list.size()>0){
            tvNull.setVisibility(GONE);
        }else{
            tvNull.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {

    }

    @Override
    protected int getMaxHeight() {
        // Caps the height at 85% of the window: a 2000 px window gives 1700 px.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * .85f);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_type_choose;    //自定义的弹窗布局
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The rows are the maps passed in as the list, so this cast matches the adapter's item
        // type.
        ExtendMap<String, Object>  address= (ExtendMap<String, Object>) adapter.getItem(position);
        EventBus.getDefault().post(new AppEvent.Address(address.getString("id"),address.getString("real_name"), address.getString("phone"), address.getString("province"), address.getString("city"), address.getString("district"), address.getString("detail"), address.getString("is_default")));
        dismiss();
    }

}

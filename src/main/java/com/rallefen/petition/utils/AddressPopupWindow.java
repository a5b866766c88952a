/*
 * Shows a popup list that walks the user through three levels of area choice: province, then city,
 * then county. The constructor inflates the layout and calls initView, which fills the province
 * level. A province tap sends its id to getAdministrativeDivision, and the reply refills cityList
 * and swaps in a city adapter. A city tap does the same for countyList. One RecyclerView is
 * reused, and each level replaces the adapter. A county tap dismisses the popup and reports the
 * joined names and the three ids to the listener.
 */
package com.rallefen.petition.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.AreaInfo;
import com.rallefen.petition.enetity.CityEntity;
import com.rallefen.petition.enetity.CountyEntity;
import com.rallefen.petition.enetity.ProvinceEntity;
import com.rallefen.videopetition.MyApplication;
import com.xylink.sdk.sample.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddressPopupWindow extends PopupWindow {
    private View contentView;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Static, so all instances share it. Each new popup assigns a fresh list holding the one fixed
     * province.
     */
    public static List<ProvinceEntity> provinces;
    /**
     * Rows of the city level. The city adapter reads this list object directly, so clearing and
     * refilling it changes what that adapter shows.
     */
    private List<CityEntity> cityList = new ArrayList<>();
    private List<CountyEntity> countyList = new ArrayList<>();
    public static List<CityEntity> cities;
    public static List<CountyEntity> counties;
    /**
     * Optional. When it is null, a county tap still dismisses the popup, but nothing is reported.
     */
    private OnAddressSelectedListener listener;

    /**
     * The selected ids and names are set level by level as the user taps, and they persist between
     * levels. The final callback joins the names kept from the earlier taps.
     */
    private String provinceId;
    private String cityId;
    private String countyId;
    private String provinceName;
    private String cityName;
    private String countyName;
    private String zipcode;

    private MyApplication app;
    private String provinceCode;// 省代码的前两位
    private String cityCode;// 地级市代码的第三四位

    /**
     * The context must be an Activity, and its application context must be a MyApplication,
     * because both are cast. Any other type throws ClassCastException.
     */
    public AddressPopupWindow(Context context) {
        this.context = context;
        app= (MyApplication) context.getApplicationContext();
        ((Activity) context).getLayoutInflater();
        contentView = LayoutInflater.from(context).inflate(R.layout.address_popupwindow, null);
        // Full width, with the height following the list's content.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        setContentView(contentView);
        initView();
    }

    /**
     * Resets all three static lists and adds a single province, so the first level always has
     * exactly one row. Any exception is only printed, which leaves the lists as far as they got.
     */
    private void initProvinces() {
        try {
            provinces = new ArrayList<>();
            cities = new ArrayList<>();
            counties = new ArrayList<>();
            ProvinceEntity provinceEntity = new ProvinceEntity();
            provinceEntity.setId("130000");
            provinceEntity.setText("河北省");
            provinces.add(provinceEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        recyclerView = contentView.findViewById(R.id.rv_popup_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Must run before the adapter is built, because the adapter takes the provinces list as
        // its data.
        initProvinces();
        CommonAdapter<ProvinceEntity> provinceAdapter = new CommonAdapter<ProvinceEntity>(context, R.layout.item_address_textview, provinces) {
            @Override
            protected void convert(ViewHolder holder, ProvinceEntity provinceEntity, int position) {
                holder.setText(R.id.tv_popup_place, provinceEntity.getText());
            }
        };
        recyclerView.setAdapter(provinceAdapter);
        provinceAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                provinceId = provinces.get(position).getId();
                provinceName = provinces.get(position).getText();
                // Keeps the first two characters of the id. For example, "130000" gives "13".
                provinceCode = provinceId.substring(0,2);
                // A new Retrofit instance is built on every tap. The Gson converter maps the JSON
                // reply onto AreaInfo.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ServerUrls.userManageCnUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                PetitionApi petitionApi = retrofit.create(PetitionApi.class);
                // Sends the user token, the app token and the parent area id. The reply's data
                // lists that area's children.
                Call<AreaInfo> call = petitionApi.getAdministrativeDivision(app.getUserToken(),app.getAppToken(),provinceId);
                call.enqueue(new Callback<AreaInfo>() {
                    @Override
                    public void onResponse(Call<AreaInfo> call, Response<AreaInfo> response) {
                        // A null body (Retrofit gives one for a non-success HTTP status) or null
                        // data is routed to onFailure with the status in the message. For example,
                        // a 500 response becomes "HTTP 500", so the user sees the same toast as on
                        // a network error.
                        if (response.body() == null || response.body().getData() == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // An empty data list still switches to the city view, which then shows no
                        // rows. A second answer (a second tap) replaces the rows of the first.
                        cityList.clear();
                        if (response.body().getData().size() > 0) {
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                CityEntity city = new CityEntity();
                                // areaTypeId becomes the city id. That id is later sent for the
                                // county request and cut with substring.
                                city.setId(response.body().getData().get(i).getAreaTypeId());
                                city.setText(response.body().getData().get(i).getAreaTypeName());
                                cityList.add(city);
                            }
                        }
                        showCities();
                    }

                    @Override
                    public void onFailure(Call<AreaInfo> call, Throwable t) {
                        // On failure the list stays at the current level and a toast tells the
                        // user.
                        System.out.println("连接失败");
                        Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        contentView.findViewById(R.id.tv_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button closes the popup without calling the listener.
                dismiss();
                contentView.clearAnimation();
            }
        });
    }

    /**
     * Builds the second level over cityList and replaces the province adapter. Going back to
     * provinces is only possible by opening a new popup.
     */
    private void showCities() {

        CommonAdapter<CityEntity> cityAdapter = new CommonAdapter<CityEntity>(context, R.layout.item_address_textview, cityList) {
            @Override
            protected void convert(ViewHolder holder, CityEntity cityEntity, int position) {
                holder.setText(R.id.tv_popup_place, cityEntity.getText());
            }
        };
        recyclerView.setAdapter(cityAdapter);
        cityAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                cityId = cityList.get(position).getId();
                cityName = cityList.get(position).getText();
                // Needs an id of at least four characters, or substring throws. For example,
                // "130100" gives "01".
                cityCode = cityId.substring(2,4);
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ServerUrls.userManageCnUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                PetitionApi petitionApi = retrofit.create(PetitionApi.class);
                // The chosen city id is the parent sent in this request.
                Call<AreaInfo> call = petitionApi.getAdministrativeDivision(app.getUserToken(),app.getAppToken(),cityId);
                call.enqueue(new Callback<AreaInfo>() {
                    @Override
                    public void onResponse(Call<AreaInfo> call, Response<AreaInfo> response) {
                        if (response.body() == null || response.body().getData() == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // As with cities, each reply replaces the earlier county rows. An empty
                        // list still switches to an empty county level.
                        countyList.clear();
                        if (response.body().getData().size() > 0) {
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                CountyEntity county = new CountyEntity();
                                county.setId(response.body().getData().get(i).getAreaTypeId());
                                county.setText(response.body().getData().get(i).getAreaTypeName());
                                countyList.add(county);
                            }
                        }
                        showCounties();
                    }

                    @Override
                    public void onFailure(Call<AreaInfo> call, Throwable t) {
                        System.out.println("连接失败");
                        Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }

        });
    }

    /**
     * The last level: a tap here ends the selection instead of sending another request.
     */
    private void showCounties() {

        CommonAdapter<CountyEntity> countyAdapter = new CommonAdapter<CountyEntity>(context, R.layout.item_address_textview, countyList) {
            @Override
            protected void convert(ViewHolder holder, CountyEntity countyEntity, int position) {
                holder.setText(R.id.tv_popup_place, countyEntity.getText());
            }
        };
        recyclerView.setAdapter(countyAdapter);
        countyAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                //记下县级市的编码
                countyId = countyList.get(position).getId();
                countyName = countyList.get(position).getText();
                zipcode = countyList.get(position).getZipcode();
                // The popup is dismissed before the listener runs. The address joins the three
                // names with single spaces; for example, names A, B and C give "A B C".
                dismiss();
                view.clearAnimation();
                if(listener !=null) {
                    listener.onAddressSelected(provinceName + " " + cityName + " " + countyName,provinceId,cityId,countyId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });


    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(String address,String provinceId,String cityId,String countyId);
    }

}

/*
 * Retrofit interface whose methods each return a Call that the caller runs with enqueue or
 * execute; nothing is sent until then. Paths are relative, so the same interface serves whichever
 * ServerUrls base address the caller's Retrofit was built with. Form-encoded posts send each
 * @Field as a name=value pair in the body, and Retrofit leaves a null field out entirely.
 * uploadAppFile is the only multipart call. Bodies are turned into the enetity classes by the
 * Retrofit's converter, which is Gson in BillPresentationActivity.
 */
package com.rallefen.petition.api;

import com.rallefen.petition.enetity.AreaInfo;
import com.rallefen.petition.enetity.BaiduAccess;
import com.rallefen.petition.enetity.BaiduInfo;
import com.rallefen.petition.enetity.BillComplaintEnty;
import com.rallefen.petition.enetity.Complain;
import com.rallefen.petition.enetity.Consultation;
import com.rallefen.petition.enetity.ConsultationEnty;
import com.rallefen.petition.enetity.Email;
import com.rallefen.petition.enetity.MainComplaint;
import com.rallefen.petition.enetity.NewDetails;
import com.rallefen.petition.enetity.NewInfo;
import com.rallefen.petition.enetity.Place;
import com.rallefen.petition.enetity.PlaceSubscribe;
import com.rallefen.petition.enetity.ReplyDetails;
import com.rallefen.petition.enetity.ReplyPage;
import com.rallefen.petition.enetity.UserCenter;
import com.rallefen.petition.enetity.complaintReback;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 信访服务接口。路径相对于调用方所用的基地址（ServerUrls），参数以表单提交。
 */
public interface PetitionApi {

    /* ---------- 新闻（userManageCnUrl） ---------- */

    @FormUrlEncoded
    @POST("news/getNewsInfoById")
    Call<NewDetails> getNewsInfoById(@Field("newsId") String newsId);

    /**
     * One page of the law list: pageNo and pageSize are sent as decimal text, search as a filter
     * that is dropped when null. The page comes back as NewInfo.
     */
    @FormUrlEncoded
    @POST("news/getLawList")
    Call<NewInfo> getLawList(@Field("search") String search, @Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    /**
     * Same paging fields and NewInfo result as getLawList, on the public affairs path.
     */
    @FormUrlEncoded
    @POST("news/getPublicAffairsList")
    Call<NewInfo> getPublicAffairsList(@Field("search") String search, @Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    /**
     * Same paging fields and NewInfo result as getLawList, on the complaint guide path.
     */
    @FormUrlEncoded
    @POST("news/getComplainListGuide")
    Call<NewInfo> getComplainListGuide(@Field("search") String search, @Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    /* ---------- 回复 ---------- */

    @FormUrlEncoded
    @POST("reply/getPublicCaseInfo")
    Call<ReplyPage> getPublicCaseInfo(@Field("search") String search, @Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    /**
     * Paged like the news lists, but answers with ReplyPage, whose entries sit under data.rows.
     */
    @FormUrlEncoded
    @POST("reply/getReplyExhibition")
    Call<ReplyPage> getReplyExhibition(@Field("search") String search, @Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    /**
     * Fetches one reply's details by its replyOpenId.
     */
    @FormUrlEncoded
    @POST("reply/getReplyInfo")
    Call<ReplyDetails> getReplyInfo(@Field("replyOpenId") String replyOpenId);

    /* ---------- 投诉查询、咨询、评价、邮件提醒 ---------- */

    @FormUrlEncoded
    @POST("complain/selectComplain")
    Call<MainComplaint> selectComplain(@Field("receiptNum") String receiptNum);

    /**
     * Like selectComplain but also sends the password with the receipt number; both answer with
     * MainComplaint.
     */
    @FormUrlEncoded
    @POST("complain/selectComplainByPassword")
    Call<MainComplaint> selectComplainByPassword(@Field("receiptNum") String receiptNum, @Field("password") String password);

    /** 按手机号和身份证号查询已提交的投诉（回单展示） */
    @FormUrlEncoded
    @POST("complain/selectComplainByPhone")
    Call<BillComplaintEnty> selectComplainByPhone(@Field("phone") String phone, @Field("idNumber") String idNumber);

    /**
     * Reads the consultation results for one complaint by its complaintId.
     */
    @FormUrlEncoded
    @POST("complain/getComplainConsultResult")
    Call<ConsultationEnty> getComplainConsultResult(@Field("complaintId") String complaintId);

    /**
     * Posts a consultation text for a complaint; the Consultation response carries only a code.
     */
    @FormUrlEncoded
    @POST("complain/complainConsult")
    Call<Consultation> complainConsult(@Field("complaintId") String complaintId, @Field("content") String content);

    /**
     * evaluateType is sent as the given string with no checks on the client side; the result is
     * again a bare code.
     */
    @FormUrlEncoded
    @POST("complain/complainEvaluate")
    Call<Consultation> complainEvaluate(@Field("complaintId") String complaintId, @Field("evaluateContent") String evaluateContent,
                                        @Field("evaluateType") String evaluateType);

    /**
     * Turns the acceptance reminder off for a complaint; the answer is an Email carrying only the
     * email field.
     */
    @FormUrlEncoded
    @POST("complain/cancelAcceptRemind")
    Call<Email> cancelAcceptRemind(@Field("complaintId") String complaintId);

    /**
     * The counterpart of cancelAcceptRemind, with the same complaintId field and Email response.
     */
    @FormUrlEncoded
    @POST("complain/updateAcceptRemind")
    Call<Email> updateAcceptRemind(@Field("complaintId") String complaintId);

    /**
     * Asks for an unhandled complaint of the given person, id number and type; the result type is
     * complaintReback as named.
     */
    @FormUrlEncoded
    @POST("complain/getUnhandledComplaint")
    Call<complaintReback> getUnhandledComplaint(@Field("complaintPerson") String complaintPerson, @Field("idNumber") String idNumber,
                                                @Field("complaintType") String complaintType);

    /* ---------- 投诉提交 ---------- */

    @Multipart
    @POST("file/uploadAppFile")
    Call<Complain> uploadAppFile(@Part MultipartBody.Part file);

    /**
     * Every parameter except the list is a String, so the compiler cannot catch two swapped
     * arguments; callers must keep this exact order. Retrofit sends uploadedImageIds as one
     * repeated field per element, for example two ids give uploadedImageIds=a&uploadedImageIds=b,
     * and an empty list sends none.
     */
    @FormUrlEncoded
    @POST("complain/saveNewComplain")
    Call<Complain> saveNewComplain(@Field("userToken") String userToken, @Field("appToken") String appToken,
                                   @Field("address") String address, @Field("complaintPerson") String complaintPerson,
                                   @Field("idNumber") String idNumber, @Field("email") String email,
                                   @Field("zipCode") String zipCode, @Field("company") String company,
                                   @Field("phone") String phone, @Field("caseCode") String caseCode,
                                   @Field("happenAddressA") String happenAddressA, @Field("happenAddressB") String happenAddressB,
                                   @Field("happenAddressC") String happenAddressC, @Field("complaintContent") String complaintContent,
                                   @Field("placeId") String placeId, @Field("placeTimeId") String placeTimeId,
                                   @Field("appointmentTime") String appointmentTime, @Field("verificationCode") String verificationCode,
                                   @Field("password") String password,
                                   @Field("addressA") String addressA, @Field("addressB") String addressB,
                                   @Field("addressC") String addressC, @Field("addressD") String addressD,
                                   @Field("birthday") String birthday, @Field("complaintSourse") String complaintSourse,
                                   @Field("acceptRemind") String acceptRemind, @Field("complaintType") String complaintType,
                                   @Field("placeDescription") String placeDescription,
                                   @Field("uploadedImageIds") List<String> uploadedImageIds);

    /**
     * Another long run of String parameters in which order errors compile silently; sex is the
     * only int and goes out as its decimal text.
     */
    @FormUrlEncoded
    @POST("complain/submitComplaint")
    Call<Complain> submitComplaint(@Field("idNumber") String idNumber, @Field("complaintPerson") String complaintPerson,
                                   @Field("sex") int sex, @Field("address") String address,
                                   @Field("email") String email, @Field("phone") String phone,
                                   @Field("provinceCode") String provinceCode, @Field("cityCode") String cityCode,
                                   @Field("orgId") String orgId, @Field("imageCode") String imageCode,
                                   @Field("complaintType") String complaintType, @Field("complaintContent") String complaintContent,
                                   @Field("placeTimeId") String placeTimeId, @Field("appointmentDate") String appointmentDate,
                                   @Field("complaintId") String complaintId, @Field("verificationCode") String verificationCode);

    /* ---------- 场所、预约时间、行政区划 ---------- */

    @FormUrlEncoded
    @POST("place/selectComplainOrg")
    Call<Place> selectComplainOrg(@Field("userToken") String userToken, @Field("appToken") String appToken);

    /**
     * Like the other place calls, sends the two tokens as form fields with no headers; placeId
     * picks the place.
     */
    @FormUrlEncoded
    @POST("place/selectSubscribeRewrite")
    Call<PlaceSubscribe> selectSubscribeRewrite(@Field("userToken") String userToken, @Field("appToken") String appToken,
                                                @Field("placeId") String placeId);

    /**
     * Same two token fields as selectComplainOrg, answered with PlaceSubscribe.
     */
    @FormUrlEncoded
    @POST("place/getPlaces")
    Call<PlaceSubscribe> getPlaces(@Field("userToken") String userToken, @Field("appToken") String appToken);

    /**
     * Time slots for one placeId, in the same PlaceSubscribe shape as getPlaces.
     */
    @FormUrlEncoded
    @POST("place/getPlaceTimes")
    Call<PlaceSubscribe> getPlaceTimes(@Field("userToken") String userToken, @Field("appToken") String appToken,
                                       @Field("placeId") String placeId);

    /**
     * Answers with AreaInfo, a list of areaTypeId and areaTypeName pairs for the given parentId.
     */
    @FormUrlEncoded
    @POST("area/getAdministrativeDivision")
    Call<AreaInfo> getAdministrativeDivision(@Field("userToken") String userToken, @Field("appToken") String appToken,
                                             @Field("parentId") String parentId);

    /* ---------- 文字识别 ---------- */

    @GET("baidu/getBaiduAccessToken")
    Call<BaiduAccess> getBaiduAccessToken();

    /**
     * Plain GET with no parameters, like getBaiduAccessToken; both answer with BaiduAccess, whose
     * data string holds the token for the recognition calls.
     */
    @GET("baidu/getBaiduToken")
    Call<BaiduAccess> getBaiduToken();

    /** 基地址 baiduOcrUrl */
    @FormUrlEncoded
    @POST("general")
    Call<BaiduInfo> recognizeGeneralText(@Field("access_token") String accessToken, @Field("image") String image,
                                         @Field("detect_direction") String detectDirection);

    /** 基地址 baiduOcrUrl */
    @FormUrlEncoded
    @POST("general")
    Call<BaiduInfo> recognizeImage(@Field("access_token") String accessToken, @Field("image") String image,
                                   @Field("detect_direction") String detectDirection);

    /* ---------- 视频会议（xyLinkUrl） ---------- */

    /** 按手机号和身份证号查询会议室号 */
    @FormUrlEncoded
    @POST("getAddressBook")
    Call<UserCenter> getAddressBook(@Field("phone") String phone, @Field("idNumber") String idNumber);
}

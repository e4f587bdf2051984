/*
 * Fetches JSON from a listings server over HTTP GET and turns parts of it into lists of filter
 * options. Every request goes through getResultString, which appends a path to the base address,
 * adds a JSON header with platform, app and city id, and returns the body, or "" on failure. Some
 * request methods return that raw body, and others unwrap its "data" field. The condition parsers
 * fill public static lists that all callers share. getPlateList depends on getChildPlateList
 * leaving its result in the child_plate field, so the two must run in that order for each entry.
 */
package com.evdarex.activity.net;

import com.evdarex.bean.AcreageInfo;
import com.evdarex.bean.BuildInfo;
import com.evdarex.bean.CityInfo;
import com.evdarex.bean.HouseType;
import com.evdarex.bean.PlateInfo;
import com.evdarex.bean.PriceInfo;
import com.evdarex.util.UIData;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetJson{

	/**
	 * Each parser assigns a new list instead of clearing the old one, so a reference taken earlier
	 * keeps showing the previous contents.
	 */
	public static List<PlateInfo> plate_list;
	public static List<AcreageInfo> acreage_list;
	/**
	 * Kept as raw arrays. optJSONArray leaves them null when the key is missing or is not an
	 * array.
	 */
	public static JSONArray distance_list;
	public static List<PriceInfo> priceList;
	public static List<BuildInfo> build_list;
	public static List<HouseType> housetype_list;
	public static JSONArray fitment_list;
	/**
	 * Starts empty so code that reads it before getCityList runs sees an empty list rather than
	 * null.
	 */
	public static List<CityInfo> city_list = new ArrayList<CityInfo>();
	
	/**
	 * Created on the first getinstance call and returned unchanged after that.
	 */
	static HttpGetJson  httpGetJson = null;
	public static HttpGetJson getinstance(){
		if (httpGetJson==null) {
			httpGetJson=new HttpGetJson();
		}
		return httpGetJson;
	}
	/**
	 * Scratch result of getChildPlateList, read by getPlateList straight after each call. all and
	 * nearby are likewise replaced on every getPlateList call.
	 */
	private List<PlateInfo> child_plate;
	private PlateInfo all;
	private PlateInfo nearby;
	public static  String parserResultString(String restr) {
		String result = "";

		return result;
	}
	
	private String address_url = "http://m.listings.example";
	/**
	 * The argument is a path plus query string appended to address_url. A non-200 status, a
	 * protocol error, an I/O error or a failure building the header all yield "", which callers
	 * treat as the failure sign.
	 */
	public String getResultString(String string) {
		
		String url = address_url + string;
		String resultString = "";
		try {
			
			HttpGet httpRequest = new HttpGet(url);
			// UIData.city_id is read at call time, so a city change affects the next request
			// without any reset.
			JSONObject localJSONOBject = new JSONObject();
			localJSONOBject.put("os", "Android");
			localJSONOBject.put("app", "1");
			localJSONOBject.put("city_id", UIData.city_id);
			httpRequest.addHeader("ecen", localJSONOBject.toString());
			HttpClient httpClient = new DefaultHttpClient();
			// Both the connect timeout and the socket read timeout are 20000 ms.
			httpClient.getParams().setParameter("http.connection.timeout", 20000);
			httpClient.getParams().setParameter("http.socket.timeout", 20000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultString = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			resultString="";
		} catch (JSONException e) {
			e.printStackTrace();
			resultString="";
		} catch (IOException e) {
			e.printStackTrace();
			resultString="";
		}
		return resultString;
	}
	/**
	 * city_list is replaced before the result is checked, so a failed request leaves it empty. The
	 * "data" value is read as a string and parsed a second time as an object.
	 */
	public void getCityList() {
		String url = "/index.php?m=index&a=launch";
		String result = getResultString(url);
		city_list = new ArrayList<CityInfo>();
		boolean bf_r=!result.equals("");
		try {
			if (bf_r) {
				JSONObject json_obj = new JSONObject(result);
				String data = json_obj.getString("data");
				JSONObject json_bj_2 = new JSONObject(data);
				JSONArray array = json_bj_2.optJSONArray("city_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					CityInfo cityInfo = new CityInfo();
					cityInfo.setCityName(obj.getString("name"));
					cityInfo.setCityID(obj.getInt("id"));
					city_list.add(cityInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses a response the caller already holds, with no network call. It returns true once all
	 * five getString lookups succeed. Each get...List method catches its own parse errors, so a
	 * malformed entry inside a list still gives true. An empty input gives false.
	 */
	public boolean setConditionList(String result) {
		boolean isOK = false;
		if (!result.equals("")) {
			try {
				JSONObject obj = new JSONObject(result);
				JSONObject data = obj.getJSONObject("data");
				// Lists are rebuilt in this order. A missing key throws at that point, so lists
				// replaced before it stay new and the ones after it keep their previous contents.
				getPriceList(data.getString("price_list"));
				getPlateList(data.getString("plate_list"));
				getBuildList(data.getString("build_list"));
				getAcreageList(data.getString("acreage_list"));
				getHouseTypeList(data.getString("housetype_list"));
				distance_list = data.optJSONArray("distance_list");
				fitment_list = data.optJSONArray("fitment_list");
				isOK = true;
			} catch (JSONException e) {
				e.printStackTrace();
				isOK = false;
			}
		}
		return isOK;
	}
	
	/**
	 * Same parse as setConditionList, but it fetches the response first and returns the raw body
	 * whether or not parsing succeeded.
	 */
	public String getConditionList() {
		String url = "/index.php?m=sale&a=condition";
		String result = getResultString(url);
		if (!result.equals("")) {
			try {
				JSONObject obj = new JSONObject(result);
				JSONObject data = obj.getJSONObject("data");
				getPriceList(data.getString("price_list"));
				getPlateList(data.getString("plate_list"));
				getBuildList(data.getString("build_list"));
				getAcreageList(data.getString("acreage_list"));
				getHouseTypeList(data.getString("housetype_list"));
				distance_list = data.optJSONArray("distance_list");
				fitment_list = data.optJSONArray("fitment_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * With an empty or null uid this queries listings by area and plate. Otherwise it queries the
	 * broker shop endpoint, which takes uid and has no area or plate. Example: keyword "a b" is
	 * sent as "a+b". The result is the "data" field as text, or "" when the request fails or the
	 * field is missing.
	 */
	public  String getSecondHandHouseList(int isrecommand,String area,String plate,String uid,int price,int mBedRoom,int mFie,int decoration,int floor,String keyword,int pageid,String stype){
		String result="";
		String url="";
		if(keyword!=null){
			keyword=URLEncoder.encode(keyword);
		}
		if (uid==null||uid.equals("")) {
			 url="/index.php?m=sale&a=index&recommand="+isrecommand+"&area="+area+"&plate="+plate+"&price="+price+"&bedroom="+mBedRoom+"&square="+mFie+"&fitment="+decoration+"&floor_type="+floor+"&page="+pageid+"&c_id="+stype+"&keywords="+keyword;
		}else {
			 url="/index.php?m=broker&a=shop&recommand="+isrecommand+"&uid="+uid+"&price="+price+"&bedroom="+mBedRoom+"&square="+mFie+"&fitment="+decoration+"&floor_type="+floor+"&page="+pageid+"&c_id="+stype+"&keywords="+keyword;
		}
		
		result=getResultString(url);
		String data="";
		if (!result.equals("")) {
			try {
				JSONObject obj = new JSONObject(result);
				data=obj.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	
	}
	public String getNearbyHouseList(String lat,String lng,int distance,int price,int mBedRoom,int mFie,int decoration,int floor,String keyword,int page){
		// "4.9E-324" marks an unknown position; fall back to default coordinates
		String url="/index.php?m=sale&a=index&slat="+(lat.equals("4.9E-324")?"30.67":lat)+"&slng="+(lng.equals("4.9E-324")?"104.06":lng)+"&distance="+distance+"&price="+price+"&bedroom="+mBedRoom+"&square="+mFie+"&fitment="+decoration+"&floor_type="+floor+"&keywords="+(keyword==null?null:URLEncoder.encode(keyword))+"&page="+page;
		// Same unwrapping as getSecondHandHouseList, so "" means either a failed request or no
		// "data" field.
		String result=getResultString(url);
		String data="";
		if (!result.equals("")) {
			try {
				JSONObject obj = new JSONObject(result);
				data=obj.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	
	}
	/**
	 * Returns the whole response body, not its "data" field, as the other thin wrappers below also
	 * do.
	 */
	public String getDealHouseList(String c_id){
		String url="/index.php?m=sale&a=history&c_id="+c_id;
		return getResultString(url);
	}

	public String getSearchKeywordsListString(String keyword){
		if (keyword!=null) {
			keyword=URLEncoder.encode(keyword);
		}
		String url="/index.php?m=ajax&a=word&keywords="+keyword;
		return getResultString(url);
	}
	public String getLookHouseList(String id){
		String url="/index.php?m=sale&a=looks&id="+id;
		return getResultString(url);
	}
	public String getBrokerCommentList(String id){
		String url="/index.php?m=sale&a=comment&id="+id;
		// Writes the request path to standard output before sending.
		System.out.println("--->"+url);
		return getResultString(url);
	}
	public String getHistoryList(String id){
		String url="/index.php?m=index&a=history&id="+id;
		return getResultString(url);
	}
	public String getLoginString(String number,String pwd){
		// Both values are URL-encoded before being put into the query string.
		String url="/index.php?m=user&a=dologin&username="+URLEncoder.encode(number)+"&password="+URLEncoder.encode(pwd);
		return getResultString(url);
	}
	/**
	 * Only the exact type "mobile" sends the value as mobile. Any other type sends the same value
	 * as email.
	 */
	public String getRegistString(String type,String phone,String pwd){
		String url="";
		if (type.equals("mobile")) {
			url="/index.php?m=user&a=doregister&type="+type+"&mobile="+URLEncoder.encode(phone)+"&password="+URLEncoder.encode(pwd);
		}else {
			url="/index.php?m=user&a=doregister&type="+type+"&email="+URLEncoder.encode(phone)+"&password="+URLEncoder.encode(pwd);
			
		}
		return getResultString(url);
	}
	
	public String getMapListString(double slatfrom,double slatto,double slngfrom,double slngto){
		// The doubles are concatenated using Java's default double-to-text format.
		String url="/index.php?m=map&a=index&slatfrom="+slatfrom+"&slatto="+slatto+"&slngfrom="+slngfrom+"&slngto="+slngto;
		return getResultString(url);
	}
	
	public String getNearbyBrokerString(double slat,double slng,int distance,int pageid, String serachKeyWords){
		// The double is converted to text before the sentinel comparison. A match puts the fixed
		// fallback number into the URL in place of the coordinate.
		String url="/index.php?m=broker&a=index&slat="+(String.valueOf(slat).equals("4.9E-324")?30.67:slat)+"&slng="+(String.valueOf(slng).equals("4.9E-324")?104.06:slng)+"&distance="+distance+"&page="+pageid+"&keyword="+serachKeyWords;
		return getResultString(url);
	}
	public String getFavListString(String user_Id){
		String url="/index.php?m=member&a=fav&id="+user_Id;
		return getResultString(url);
	}
	public String setFavString(String user_Id){
		String url="/index.php?m=member&a=setfav&id="+user_Id;
		return getResultString(url);
	}
	public String delFavString(String user_Id){
		String url="/index.php?m=member&a=delfav&id="+user_Id;
		return getResultString(url);
	}
	public String getCityCodeString(String lat,String lng){
		// Coordinates are passed through as given, with no sentinel check.
		String url="/index.php?m=index&a=city&slat="+lat+"&slng="+lng;
		return getResultString(url);
	}
	public String getFeedbackString(){
		String url="/index.php?m=ajax&a=message";
		return getResultString(url);
	}
	/**
	 * Unwraps "data" and returns "" if the request or the parse fails.
	 */
	public String getPropertyDetailString(String community_id){
		String url="/index.php?m=community&a=detail&id="+community_id;
		String result=getResultString(url);
		String data="";
		if (!result.equals("")) {
			try {
				JSONObject obj = new JSONObject(result);
				data=obj.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	public String getDetailJsonString(String id,String uid){
		String url="";
		// uid is appended only when it is non-empty.
		if (uid==null||uid.equals("")) {
			url="/index.php?m=sale&a=detail&id="+id;
		}else {
			url="/index.php?m=sale&a=detail&id="+id+"&uid="+uid;
		}
		String result=getResultString(url);
		String data="";
		if (!result.equals("")) {
			try {
				JSONObject obj = new JSONObject(result);
				data=obj.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Index 0 always holds a fixed entry with no range values, and server entries follow in order.
	 * Example: a two-element array gives a list of size 3. A parse error partway through keeps the
	 * entries already added.
	 */
	public void getPriceList(String result) {
		priceList = new ArrayList<PriceInfo>();
		PriceInfo all = new PriceInfo();
		all.setName("不限");
		priceList.add(0, all);
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				PriceInfo info = new PriceInfo();
				info.setName(obj.getString("name"));
				info.setStart(obj.getInt("start"));
				info.setEnd(obj.getInt("end"));
				info.setValue(obj.getInt("value"));
				priceList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indices 0 and 1 hold fixed entries, so server plates start at index 2.
	 */
	public void getPlateList(String result) {
		plate_list = new ArrayList<PlateInfo>();
		all = new PlateInfo();
		all.setPlateName("不限");
		nearby = new PlateInfo();
		nearby.setPlateName("附近");
		plate_list.add(0, all);
		plate_list.add(1, nearby);
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				PlateInfo info = new PlateInfo();
				info.setPlateName(obj.getString("plate_name"));
				info.setPlateID(obj.getString("plate_id"));
				info.setstatus(obj.getString("status"));
				info.setUpPlate(obj.getString("up_plate"));
				info.setPinyin(obj.getString("pinyin"));
				// Must come before setChildPlate. Each call assigns a new child_plate, so every
				// plate gets its own list rather than a shared one.
				getChildPlateList(obj.getString("children"));
				info.setChildPlate(child_plate);
				plate_list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Child lists also start with a fixed entry at index 0. On a parse error they keep whatever
	 * was added before it.
	 */
	public void getChildPlateList(String result) {
		child_plate = new ArrayList<PlateInfo>();
		PlateInfo all = new PlateInfo();
		all.setPlateName("不限");
		child_plate.add(0, all);
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				PlateInfo info = new PlateInfo();
				info.setPlateName(obj.getString("plate_name"));
				info.setPlateID(obj.getString("plate_id"));
				info.setstatus(obj.getString("status"));
				info.setUpPlate(obj.getString("up_plate"));
				info.setPinyin(obj.getString("pinyin"));
				child_plate.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the price and plate lists, this list gets no fixed leading entry, so an empty array
	 * gives an empty list.
	 */
	public void getBuildList(String result) {
		build_list = new ArrayList<BuildInfo>();
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				BuildInfo info = new BuildInfo();
				info.setName(obj.getString("name"));
				info.setValue(obj.getInt("value"));
				build_list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Built the same way as build_list, with no leading entry.
	 */
	public void getHouseTypeList(String result) {
		housetype_list = new ArrayList<HouseType>();
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				HouseType info = new HouseType();
				info.setName(obj.getString("name"));
				info.setValue(obj.getInt("value"));
				housetype_list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each entry carries two display names, name and m_name, plus start, end and value.
	 */
	public void getAcreageList(String result) {
		acreage_list = new ArrayList<AcreageInfo>();
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				AcreageInfo info = new AcreageInfo();
				info.setName(obj.getString("name"));
				info.setM_Name(obj.getString("m_name"));
				info.setStart(obj.getInt("start"));
				info.setEnd(obj.getInt("end"));
				info.setValue(obj.getInt("value"));
				acreage_list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

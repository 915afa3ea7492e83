/*
 * Client contract for a remote server. One call sets its host, and the others request per-id data
 * sets or report coupon, ad and beacon events, leaving delivery of results to the implementation.
 */
package com.mibenor.sdk;

public interface NCSNetworkInterface {

	public void initNetworkService(String Host);
	
	public void postCouponEvent(String couponId, String event);
	
	public void postAdEvent(String adId, String event);

	public void postBeaconEvent(String beaconId, String mobileId, String rssi);
	
	public void getCoupons(String mId);
	
	public void getRewards(String mId);
	
	public void getAds(String mId);
	
	public void getInvoices(String mId);
	
	public void getAppEvents(String mId);

	public void getMap(String mId);
	
	public void getProducts(String mId);

	public void getReviews(String mId);
	
}//End NCSNetworkInterface

/*
 * Stores the company list from an XML reply and reports progress to a Handler by message code. A
 * non-200 HTTP status sends 10000, and an unparsable result_code or any exception sends 10008. On
 * result 200 the stored company rows are replaced: the first entry clears the table, and each
 * entry whose name is not the one excluded name is inserted and also sent as a 3389 message
 * carrying the Company. Message 3388 follows the loop. Results 400 and 404 send 200, and other
 * results go to sendErrorMessage.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.mileno.B2BLib.ebook0027.model.Company;

import java.util.ArrayList;
import java.util.List;

/**
 * 도서관정보 조회 API - get_company_info.html
 */
class GetCompanyInfoResponse extends AjaxCallback<XmlDom> {
	
	EbookApiClient context;
	Handler handler;
	
	GetCompanyInfoResponse(EbookApiClient theContext, Handler theHandler) {
		super();
		
		context = theContext;
		handler = theHandler;
	}

	@Override
	public void callback(String theAddress, XmlDom theResult,
			AjaxStatus theResponse) {
		Log.d("SRman", "getCompanyInfo[" + theResponse.getCode() + "]" + theResponse.getMessage() + "]" );
		if (theResponse.getCode() != 200) {
			handler.sendEmptyMessage(10000);
			return;
		}
		
		try {
			Log.d("get_company_info.html", theResult.toString(4));
			
			String resultCode = theResult.text("result_code");
			String resultMessage = theResult.tag("result_message").text();
			
			int code = 0;
			try {
				code = Integer.parseInt(resultCode);
			} catch (NumberFormatException e) {
				handler.sendEmptyMessage(10008);
				return;
			}
			
			switch (code) {
				case 200: {
					List<XmlDom> companyArray = theResult.tags("company_list");
					int i = 0;
					
					ArrayList<Company> companyList =  new ArrayList<Company>();

					for (XmlDom r: companyArray) {
						context.bookDatabase.openDatabase();
						Company cp = new Company();

						String cpCode = r.text("cp_code");
						String cpName = r.text("cp_name");
						String cpLogo = r.text("cp_logo");
						String cpLoption = r.text("cp_loption");
						// A missing cp_logo falls back to default.png; the logo goes into the
						// address field and cp_loption into the phone field.
						if (cpLogo == null) {
							cpLogo = "default.png";
						}
						
						cp.setCode(cpCode);
						cp.setName(cpName);
						cp.setAddress(cpLogo);
						cp.setPhone(cpLoption);

						// 처음 이면 데이터 삭제
						if ( i == 0 ) {
							context.bookDatabase.deleteCompanyInfo();
						}

						if(!"예시상사".equals(cp.getName())) {
							context.bookDatabase.insertCompany(cp);
						}

						Log.d("SRman", "[" + i + "]" +
									"[" + cpCode + "]" +
									"[" + cpName + "]" +
									"[" + cpLogo + "]" +
									"[" + cpLoption + "]");
						Company cp1 = new Company();

						cp1.setCode(cpCode);
						cp1.setName(cpName);
						cp1.setAddress(cpLogo);
						cp1.setPhone(cpLoption);
						// An excluded entry leaves the loop here, before i is incremented and
						// before any message is sent for it.
						if ("예시상사".equals(cp1.getName())) {
							continue;
						}
						companyList.add(cp1);
						i = i + 1;

						context.bookDatabase.close();
						if(companyList.size() > 0){
							Message message = Message.obtain(handler, 3389, cp1);
							handler.sendMessage(message);
						}else{
							handler.sendEmptyMessage(3340);
						}
					}
					Log.d("SRman", "Send message[3388]");

					handler.sendEmptyMessage(3388);
				} break;
				default: {
					if( code == 400
							|| code == 404) {
						handler.sendEmptyMessage(200);
						return;
					}
					context.sendErrorMessage(handler, code, resultMessage);
				} break;
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(10008);
			return;
		}
	}
}

/*
 * Runs one HTTP form POST on its own thread and reports the outcome to the caller's Handler. mPart
 * picks which form fields are sent. On HTTP 200 the response handler reads the body and posts it
 * as a Bundle; an exception sends an empty message instead. Both messages carry what 0, so the
 * receiver tells them apart by whether the data holds a "result" string.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Man_Thread extends Thread {
    String mPart;
    String mSpamkey;
    String mPhone;
    String mSmartPhone;
    String mProgram_VerNo;
    String mAddr;
    Handler mHandler;
    // 서버의 응답을 받는 ResponseHandler 생성
    final ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

        // 서버에서 응답이 왔을 때, 호출되는 메소드
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            // StatusCode 받음
            int result = response.getStatusLine().getStatusCode();

            String parsingData = "";
            // Any status other than 200 sends no message and returns an empty string, so the
            // caller's Handler hears nothing for, say, a 404.
            if (result == HttpStatus.SC_OK) {  // 응답상태가 정상이면
                HttpEntity entity = response.getEntity(); // HttpEntity내에 응답정보가 있음..
                parsingData = convertStreamToString(entity.getContent(), "UTF-8");
             /* 핸들러를 통해 메인화면에 parsingData 값을 넘김.
             *  핸들러는 메인화면의 메시지큐에 메시지를 넣어서 바로 출력하지는 않음.
             *  메인화면에서 작업을 하고 있는 중엔 핸들러가 기다렸다가 처리함.
             */
                Bundle bundle = new Bundle();
                bundle.putString("result", parsingData);
                // Takes a pooled Message bound to mHandler, so sendMessage queues it on that
                // Handler's thread instead of running the callback on this worker thread.
                Message message = mHandler.obtainMessage();
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            return parsingData;
        }
    };

    /**
     * Short form for the "officemanload" request, which reads only part, spamkey and phone;
     * mProgram_VerNo and mSmartPhone stay null.
     */
    Man_Thread(String part, String spamkey, String phone, Handler handler, String url_addr) {
        mPart = part;
        mSpamkey = spamkey;
        mPhone = phone;
        mHandler = handler;
        mAddr = url_addr;
    }

    /**
     * Full form for the "D_0" request, which also sends the version number and the second phone
     * value.
     */
    Man_Thread(String part, String spamkey, String program_verno, String phone, String smartphone, Handler handler, String url_addr) {
        mPart = part;
        mSpamkey = spamkey;
        mProgram_VerNo = program_verno;
        mPhone = phone;
        mSmartPhone = smartphone;
        mHandler = handler;
        mAddr = url_addr;
    }

    public void run() {
        // Http Post 요청을 하기 위해 DefaultHttpClient 객체 생성
        HttpClient mHttp = new DefaultHttpClient();
        try {
            // 요청 파라미터를 설정
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The two checks are independent; a part matching neither one posts an empty form to
            // mAddr.
            if ("D_0".equals(mPart)) { //폰번호 체크 및 유효기간 확인요청
                nameValuePairs.add(new BasicNameValuePair("process", mPart));
                nameValuePairs.add(new BasicNameValuePair("spamkey", mSpamkey));
                nameValuePairs.add(new BasicNameValuePair("ver", mProgram_VerNo));
                nameValuePairs.add(new BasicNameValuePair("usertel", mPhone));
                nameValuePairs.add(new BasicNameValuePair("usertel1", mSmartPhone));
            }
            if ("officemanload".equals(mPart)) { //회원의 정보요청
                nameValuePairs.add(new BasicNameValuePair("key1", mPart));
                nameValuePairs.add(new BasicNameValuePair("key2", mSpamkey));
                nameValuePairs.add(new BasicNameValuePair("param1", mPhone));
            }
            // Both limits below are in milliseconds, giving 5 seconds to open the connection and 5
            // seconds between reads.
            HttpParams mParams = mHttp.getParams();
            // 连接超时
            HttpConnectionParams.setConnectionTimeout(mParams, 5000);
            // 请求超时
            HttpConnectionParams.setSoTimeout(mParams, 5000);
            // Exceptions from building or executing the request reach the catch below and its
            // what 0 message.
            // 요청할 URL 주소 설정
            HttpPost mHttppost = new HttpPost(mAddr);
            UrlEncodedFormEntity mEntityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            mHttppost.setEntity(mEntityRequest);
            // execute hands the response to mResHandler, which parses it and sends the message;
            // the returned string is not used here.
            mHttp.execute(mHttppost, mResHandler);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(0);

        } finally {
            // Runs on success and failure alike and closes this thread's connections, since each
            // run creates its own client.
            mHttp.getConnectionManager().shutdown();
        }
    }

    /**
     * InputStream 내용을 주어진 charset으로 읽어 문자열로 반환
     */
    public static String convertStreamToString(InputStream is, String charset) throws IOException {
        String def = "";

        // A null stream yields the empty string rather than an exception.
        if (is != null) {

            StringBuilder sb = new StringBuilder();

            try {
                //charset 형태로 읽는다.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));

                String line = null;

                while ((line = reader.readLine()) != null) {
                    // Every line, the last included, gets a newline, so a body of "a\nb" or
                    // "a\nb\n" comes back as "a\nb\n"; "\r\n" endings also become "\n" because
                    // readLine strips them.
                    sb.append(line).append("\n");
                }

            } finally {
                // Closes the caller's stream even when reading throws; the IOException still
                // propagates to handleResponse.
                is.close();
            }
            def = sb.toString();
        }

        return def;
    }


}

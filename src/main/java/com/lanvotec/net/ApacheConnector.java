/*
 * Sends one NetRequest over HTTP with the Apache client and returns its body as a NetResponse.
 * fetch picks GET or POST, builds a fresh client through createClient on every call, attaches a
 * body from buildBody for POST, copies the request's headers, sets 30-second connect and read
 * timeouts, then reads the whole reply into memory. The request's params serve two roles: the
 * query of the GET URL, or the POST body as form-encoded text or multipart string parts. Nothing
 * is kept between calls.
 */
package com.lanvotec.net;

import com.lanvotec.net.multipart.ByteArrayPart;
import com.lanvotec.net.multipart.FilePart;
import com.lanvotec.net.multipart.MultipartBody;
import com.lanvotec.net.multipart.MultipartPart;
import com.lanvotec.net.multipart.StringPart;
import com.lanvotec.util.KTLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ApacheConnector
    implements
        RequestHandler
{

    /**
     * The client gets its own scheme registry: port 80 for http and port 443 for https through
     * TlsSocketFactory with browser-compatible host name checks, over a single-connection manager.
     * If any setup step throws, the error is logged and a default client is used instead.
     */
    private HttpClient createClient(NetRequest request) {

        DefaultHttpClient httpclient;
        try {
            // An empty key store of the default type, loaded from no stream, is what the parent
            // SSLSocketFactory constructor receives.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new SingleClientConnManager(params, registry);

            httpclient = new DefaultHttpClient(ccm, params);

        } catch (Exception e) {
            KTLog.d("KTNetConnectorApache", "", e);
            httpclient = new DefaultHttpClient();
        }
        return httpclient;
    }

    /**
     * Returns null when the request has neither params nor body parts, so fetch attaches no
     * entity.
     */
    private HttpEntity buildBody(NetRequest request) throws UnsupportedEncodingException {
        HttpEntity result = null;

        Set<String> postParams = request.getParamNames();
        Set<String> bodyParts = request.getBodyPartNames();

        boolean hasPostParams = postParams != null && !postParams.isEmpty();
        boolean hasBodyParts = bodyParts != null && !bodyParts.isEmpty();
        if (hasPostParams || hasBodyParts) {
            // Multipart puts all params first as string parts, in insertion order, then the body
            // parts; the array is sized for both counts.
            if (request.isMultipart()) {

                int paramSize = 0;
                if (postParams != null) {
                    paramSize += postParams == null || postParams.isEmpty() ? 0 : postParams.size();
                }

                int bodyPartSize = 0;
                if (bodyParts != null) {
                    bodyPartSize += bodyParts == null || bodyParts.isEmpty() ? 0 : bodyParts.size();
                }

                MultipartPart[] parts = new MultipartPart[paramSize + bodyPartSize];

                int partCount = 0;
                if (postParams != null) {
                    for (String name : postParams) {
                        Object value = request.getParam(name);

                        // Param values become text through toString.
                        parts[partCount++] = new StringPart(name, value.toString());
                    }
                }

                if (bodyParts != null) {
                    for (String name : bodyParts) {
                        Object value = request.getBodyPart(name);
                        if (value instanceof byte[]) {
                            // A byte array is sent as a file part wrapping a ByteArrayPart with
                            // the name "f".
                            parts[partCount++] = new FilePart(name, new ByteArrayPart("f", (byte[]) value));
                        } else {

                            try {
                                // Any other value is cast to String and read as a file path; a
                                // missing file is logged and its part left out.
                                FilePart filePart = new FilePart(name, new File((String) value));
                                parts[partCount++] = filePart;
                            } catch (FileNotFoundException e) {
                                KTLog.d("KTNetConnectorApache", "", e);
                            }

                        }
                    }
                }
                result = new MultipartBody(parts);
            } else {
                // Otherwise the body is the URL-encoded query string, for example params a=1 and
                // b="x y" give "a=1&b=x+y".
                result = new StringEntity(request.buildQueryString());
            }
        }
        return result;
    }

    /**
     * Method 1 is POST and anything else is GET. Any exception, or a status outside 2xx, yields a
     * response with a null body instead of propagating.
     */
    @Override
    public NetResponse fetch(NetRequest request) {
        NetResponse response;
        try {
            boolean post = request.getMethod() == 1;

            // POST goes to the URL as given, with params in the body; GET goes to the full URL
            // whose query is rebuilt from the params.
            String uri = post ? request.url : request.getFullUrl();

            @SuppressWarnings("deprecation")
            HttpUriRequest method = post ? new org.apache.http.client.methods.HttpPost(uri) : new org.apache.http.client.methods.HttpGet(uri);

            HttpClient client = createClient(request);

            if (KTLog.isLogOn()) {
                String prefix = "[" + (post ? "post" : "get") + "]";
                KTLog.v("KTNetConnectorApache", prefix + uri);

                if (post) {
                    KTLog.v("KTNetConnectorApache", prefix + request.buildQueryString());
                }
            }

            if (post) {
                HttpPost httpPost = (HttpPost) method;

                HttpEntity requestBody = buildBody(request);
                boolean hasBody = requestBody != null;
                if (hasBody) {
                    httpPost.setEntity(requestBody);
                }

                // The Content-Type header is put into the request's own headers, so the copy loop
                // below sends it; a multipart body supplies its own type, and every other POST,
                // even one without a body, is marked form-urlencoded.
                if (hasBody && request.isMultipart()) {
                    request.addHeader("Content-Type", requestBody.getContentType().getValue());
                } else {
                    request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                }
            }

            Set<String> headerNames = request.getHeaderNames();
            if (headerNames != null) {
                for (String name : headerNames) {
                    String value = request.getHeader(name);
                    // setHeader replaces any header of the same name already on the method.
                    method.setHeader(name, value);
                }
            }

            // Both timeouts are 30,000 ms: one for opening the connection, one for each wait on
            // the socket while reading.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);

            HttpResponse httpResponse = client.execute(method);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // The body is read even for error statuses; a reply without an entity throws here and
            // ends in the catch block.
            InputStream contentStream = httpResponse.getEntity().getContent();
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();

            int read;
            int available = contentStream.available();
            // The buffer is the stream's available count when that lies in 1..2048, else 2048; for
            // example 500 available gives a 500-byte buffer, and the loop still reads until end of
            // stream.
            byte[] buffer = new byte[available == 0 || available > 2048 ? 2048 : available];
            while ((read = contentStream.read(buffer)) != -1) {
                outstream.write(buffer, 0, read);
            }
            contentStream.close();
            byte[] data = outstream.toByteArray();
            outstream.close();
            response = new NetResponse();
            if (statusCode >= 200 && statusCode < 300) {
                response.setBody(data);
            }

        } catch (Exception e) {
            KTLog.d("KTNetConnectorApache", "", e);

            response = new NetResponse();
        }
        return response;
    }
}

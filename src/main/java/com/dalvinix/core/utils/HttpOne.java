/*
 * Static helpers that send HTTP requests through Apache Commons HttpClient and URL-encode or
 * decode strings as UTF-8. get appends the XBundle to the URL as slash-separated path segments,
 * and post sends it as a multipart body. Both hand the prepared method to read, which executes it,
 * URL-decodes a 200 response body and releases the connection. Failures never escape get or post:
 * they print the stack trace and return the string Utils.json builds from a fixed error message.
 */
package com.dalvinix.core.utils;

import com.dalvinix.core.model.common.XBundle;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public final class HttpOne
{
    public static String decode(String str)
    {
        try
        {
            // On any exception, including a null str or a malformed percent sequence such as
            // "%zz", the input is returned as is.
            return URLDecoder.decode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {

        }
        catch (Exception e)
        {

        }
        return str;
    }

    public static String encode(String str)
    {
        String e = "";
        try
        {
            // Returns "" instead of throwing, so a null str becomes "" and formatQuery emits an
            // empty value for that key.
            return e = URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {

        }
        catch (Exception e1)
        {

        }
        return e;
    }

    public static String formatQuery(XBundle data, boolean b)
    {
        // b selects the layout: true gives "a=1&b=x+y" and false gives "a/1/b/x+y". A separator
        // follows every pair, and the last one is cut off at the end.
        int o = b ? '&' : '/';
        int c = b ? '=' : '/';
        StringBuffer s = new StringBuffer();
        if (null != data)
        {
            for (String k : data.keySet())
            {
                s.append(k).append((char) c)
                 .append(HttpOne.encode(data.get(k)))
                 .append((char) o);
            }
        }
        // Drops the trailing separator. With null or empty data the buffer is empty and "" is
        // returned.
        return s.substring(0, s.length() > 0 ? s.length() - 1 : 0);
    }

    public static String get(String url, XBundle data)
    {
        String str = "";
        try
        {
            // No separator is added between url and the query, so "/api/" with {id:7} requests
            // "/api/id/7".
            url += HttpOne.formatQuery(data, false);
            GetMethod g = new GetMethod(url);
            str = read(g);
        }
        catch (Exception e)
        {
            str = Utils.json(Utils.error("服务器端错误,请稍后重试"));
            Utils.print("get " + url);
            e.printStackTrace();
        }
        return str;
    }



    public static void main(String[] args)
    {
        Utils.print(Utils.decrypt("7LVELUAXU5VXM5WTFKADTLRYVVGHWUV"));
    }

    public static String post(String url, XBundle data)
    {
        String str = "";
        try
        {
            PostMethod post = new PostMethod(url);
            if (null != data)
            {
                Set<String> s = data.keySet();
                // Creates one part per key, so the loop fills the array exactly.
                Part[] p = new Part[s.size()];
                int x = 0;
                for (Iterator<String> it = s.iterator(); it.hasNext();)
                {
                    String k = it.next(), v = data.get(k).toString();
                    // Only the key "Filedata" is treated as a file path. If no file exists there,
                    // its value is sent as an ordinary text part.
                    if (k.equals("Filedata"))
                    {
                        File f = new File(v);
                        if (f.exists())
                        {
                            p[x++] = new FilePart(k, f);
                            continue;
                        }
                        p[x++] = new StringPart(k, v, "UTF-8");
                        continue;
                    }
                    p[x++] = new StringPart(k, v, "UTF-8");
                }
                post.setRequestEntity(new MultipartRequestEntity(p, post.getParams()));
            }
            str = read(post);
        }
        catch (Exception e1)
        {
            str = Utils.json(Utils.error("服务器端错误,请稍后重试"));
            e1.printStackTrace();
        }
        return str;
    }

    private static String read(HttpMethod method)
    {
        String str = "";
        try
        {
            HttpClient client = new HttpClient();
            // Any status other than 200 returns ""; a network exception is passed on to the caller.
            int statusCode = client.executeMethod(method);
            if (statusCode == 200)
            {
                // The body is URL-decoded, so a literal "+" in the response turns into a space.
                str = HttpOne.decode(method.getResponseBodyAsString());
            }
        }
        catch (Exception e)
        {
            Utils.print(e.getMessage());
            e.printStackTrace();
            // Rethrown unchecked so that get and post catch it and return their error string.
            throw new RuntimeException(e);
        }
        finally
        {
            // Runs after success, failure and any status alike, so the connection is always
            // released.
            method.releaseConnection();
        }
        return str;
    }
}

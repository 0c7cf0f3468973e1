/*
 * Collects text fields and files, then sends them in one multipart form POST through OkHttp, with
 * the token in an x-access-token header. Callers add fields and file parts first and call finish
 * last. finish blocks on the network and returns the response body as a one-element list.
 */
package com.bribeno.android.services;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MultipartUtility {
  private URL url;
  private List<FormField> fields;
  private List<FilePart> files;
  private String token;

  MultipartUtility(String requestURL, String token) throws IOException {
    this.token = token;
    this.url = new URL(requestURL);
    this.fields = new ArrayList<>();
    this.files = new ArrayList<>();
  }

  void addFormField(String name, String value) {
    fields.add(new FormField(name, value));
  }

  void addFilePart(String fieldName, String type,  File uploadFile) {
    files.add(new FilePart(fieldName, type, uploadFile));
  }

  /**
   * Text fields go into the body before file parts, each group in the order it was added. A status
   * outside 200–299 throws IOException with the status message, so a returned list always holds
   * the body.
   */
  public List<String> finish() throws Exception {
    List<String> response = new ArrayList<>();

    OkHttpClient client = new OkHttpClient();
    MultipartBody.Builder mbuilder = new MultipartBody.Builder();

    for(FormField field : fields) {
      mbuilder.addFormDataPart(field.name,field.value);
    }

    for(FilePart file : files) {
      // The part's filename is the file's own name, and the type string given to addFilePart is
      // parsed as its media type here.
      mbuilder.addFormDataPart(file.fieldName, file.uploadFile.getName(),
        RequestBody.create(MediaType.parse(file.type), file.uploadFile));
    }

    mbuilder.setType(MultipartBody.FORM);
    MultipartBody requestBody = mbuilder.build();

    Request request = new Request.Builder().header("x-access-token", token).url(url).post(requestBody).build();

    // execute runs synchronously, so finish must run on a thread that is allowed to block.
    Response webResponse = client.newCall(request).execute();
    if (!webResponse.isSuccessful()) throw new IOException(webResponse.message() + " " + webResponse.toString());
    response.add(webResponse.body().string());

    return response;
  }

  private class FilePart{
    String fieldName;
    File uploadFile;
    String type;
    FilePart(String fieldName, String type, File uploadFile) {
      this.fieldName = fieldName;
      this.uploadFile = uploadFile;
      this.type = type;
    }
  }

  private class FormField{
    public String name;
    public String value;

    FormField(String name, String value) {
      this.name = name;
      this.value = value;
    }
  }
}

/*
 * Plain holder for a document-version reply: error code and text, document id, language, an update
 * flag and the document URL. It is filled by the full constructor or field by field after the
 * empty one.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class NewestDocInfo extends Entity {

    public String error;
    public String error_info;
    public String docId;
    public String language;
    public boolean isUpdate;
    public String doc_url;

    public NewestDocInfo(String error, String error_info, String docId, String language, boolean isUpdate, String doc_url) {
        super();
        this.error = error;
        this.error_info = error_info;
        this.docId = docId;
        this.language = language;
        this.isUpdate = isUpdate;
        this.doc_url = doc_url;
    }

    public NewestDocInfo() {

    }


}

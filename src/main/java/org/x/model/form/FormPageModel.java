/*
 * Fixes the result type to ResultModel, so a response is reached as getResult, then getSchema,
 * then getPages, which gives the PageModel list. ResultModel also carries the xeach flag.
 */
package org.x.model.form;

import java.util.List;

/**
 * 表单的页面定义
 */
public class FormPageModel extends BaseFormModel<FormPageModel.ResultModel> {

    public static class ResultModel {
        private boolean xeach;
        private SchemaBean schema;

        public boolean isXeach() {
            return xeach;
        }

        public SchemaBean getSchema() {
            return schema;
        }

        public static class SchemaBean {
            private List<PageModel> pages;

            public List<PageModel> getPages() {
                return pages;
            }
        }
    }
}

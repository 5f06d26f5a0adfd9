/*
 * An ArrayList subclass that adds no behaviour; the fixed serialVersionUID keeps its serialized
 * form stable.
 */
package cn.com.prisavel.robineight.util;

import java.util.ArrayList;

/**
 * List of articles (ArticleListBean.articles, the local article pages). Gson builds it through the
 * no-argument constructor.
 */
public class LimitArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public LimitArrayList() {
        super();
    }
}

package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;

/**
 * One page of a paged list; only the page's items are read.
 */
@Getter
public final class PagedResponse<T> {

    @SerializedName("items")
    private List<T> items;
}

package cc.xf119.lib.bean;

import java.io.Serializable;

/**
 * All counts are plain ints; totalPages is supplied, not computed here.
 */
public class PagInfo implements Serializable {

  /*
与分页有关。
page 当前页
rows 每页请求多少条
start 每页开始的行号
total 总共有几条数据
totalPages 总共有几页数据
  */
    public int page, rows, start, total, totalPages;
}

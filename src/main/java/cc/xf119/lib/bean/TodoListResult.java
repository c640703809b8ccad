package cc.xf119.lib.bean;

import java.util.ArrayList;

/**
 * Response wrapper whose body is a list of to-do items.
 */
public class TodoListResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public ArrayList<TodoInfo> body;
}

/*
 * ActiveAndroid model whose rows in the ReadInfo table pair a keyName column with a userId column;
 * the implicit no-argument constructor is the only one.
 */
package cc.xf119.lib.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "ReadInfo")
public class ReadInfo extends Model implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	@Column(name = "keyName")
	public String keyName;
	@Column(name = "userId")
	public String userId;
}

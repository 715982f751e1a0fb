/*
 * Single-method callback interface that hands its implementer an image uri string.
 */
package cn.elnebex.lebronjiang.mivavex.net.callback;

public interface IDownloadImgCallBack {
	
	public void downloadImgComplete(String uri);

}

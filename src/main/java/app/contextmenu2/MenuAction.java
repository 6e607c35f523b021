package app.contextmenu2;

/**
 * MenuItem2 constants pair these values with their localized titles.
 */
public enum MenuAction {
    // 新标签打开
    new_tab,
    // 不显示标签打开
    new_tab_noshow,
    // 本标签打开链接
    open_link,
    // 打开图像
    open_image,
    // 分享网址
    share_link,
    // 分享图像
    share_image,
    // 保存图像
    save,
    // 复制链接
    copy
}

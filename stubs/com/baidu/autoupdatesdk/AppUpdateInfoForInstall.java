// Stand-in of Baidu's autoupdate SDK's AppUpdateInfoForInstall, written for this project:
// a package already downloaded for installing; the stand-in never has one (passes null).
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}

/*
 * Hosts the two download lists as ViewPager pages, downloading at index 0 and finished at index 1,
 * under a toolbar with back or QR-scan, add-download and mine buttons. onViewCreated wires the
 * buttons and tracks the shown page in currentFragment so the page being left receives onHide. On
 * Android M and above, the QR scan first requests the camera permission with request code 110, and
 * onRequestPermissionsResult routes the result to allPermissionsAllow or permissionDeny.
 * handleIntent can switch to the finished page from an intent's secTag, but only once viewPager
 * exists.
 */
package com.example.dwd.myapplication.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codekidlabs.storagechooser.StorageChooser;
import com.codekidlabs.storagechooser.Content;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.activity.AddNetDiskDownloadActivity;
import com.example.dwd.myapplication.activity.BTFileSelectActivity;
import com.example.dwd.myapplication.activity.MainActivity;
import com.selnedor.download.AppConfigManager;
import com.dalvolor.base.BaseActivity;
import com.dalvolor.base.BaseViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseViewPagerFragment {

    private DownloadListFragment finishedFragment;
    private DownloadListFragment downloadingFragment;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {
        // The null checks keep the same two fragment instances if setupViewPager runs again. Their
        // order of addition fixes indexes 0 and 1, which onPageSelected and handleIntent rely on.
        if (downloadingFragment == null) {
            downloadingFragment = DownloadListFragment.newInstance(false);
        }
        if (finishedFragment == null) {
            finishedFragment = DownloadListFragment.newInstance(true);
        }
        adapter.addFragment(downloadingFragment, "下载中");
        adapter.addFragment(finishedFragment, "已完成");
    }

    /**
     * The page last recorded as shown. It is compared by identity to decide which list receives
     * onHide.
     */
    private Fragment currentFragment;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View back = view.findViewById(R.id.iv_left);
        View qr = view.findViewById(R.id.iv_left_qr);
        // The back button appears only when the host is not MainActivity and the showback query
        // parameter is not "false". For example, a non-MainActivity host with showback=false gets
        // the QR button instead.
        if (!(getActivity() instanceof MainActivity) && !"false".equals(getQueryParameter("showback"))) {
            back.setVisibility(View.VISIBLE);
            qr.setVisibility(View.GONE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            back.setVisibility(View.GONE);
            qr.setVisibility(View.VISIBLE);
        }
        // The QR listener is attached whether or not the QR button is visible.
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M, permissions are granted at install time, so the scanner opens
                // at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestCameraAndScan();
                } else {
                    //直接跳转
                    startActivity("superdownload://qr_code_scan");
                }
            }
        });
        view.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加下载
                final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
                dialog.setContentView(R.layout.view_dialog_select_add_download);
                TextView addLink = (TextView) dialog.findViewById(R.id.tv_add_link);
                TextView addTorrent = (TextView) dialog.findViewById(R.id.tv_add_torrent);
                TextView addNetdiskLink = (TextView) dialog.findViewById(R.id.tv_add_link_netdisk);
                TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
                LinearLayout addBaiduNetdiskLayout = (LinearLayout) dialog.findViewById(R.id.layout_add_baidu_netdisk);
                // In store mode, the network-disk entry is hidden from the add dialog.
                if (AppConfigManager.getInstance().storeMode()) {
                    addBaiduNetdiskLayout.setVisibility(View.GONE);
                } else {
                    addBaiduNetdiskLayout.setVisibility(View.VISIBLE);
                }
                // One listener serves all four dialog views and tells them apart by identity.
                // cancel matches no branch and reaches only dialog.cancel.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v == addLink) {
                            //添加链接
                            startActivity("superdownload://add");
                        } else if (v == addTorrent) {
                            //添加种子文件
                            Content messageCongif = new Content();
                            // Sets the chooser's Content labels, using the Content methods as they
                            // are named.
                            messageCongif.e("选择种子文件");
                            messageCongif.a("选择");
                            messageCongif.d("取消");
                            messageCongif.f("内部存储卡");
                            messageCongif.g("剩余 %s");
                            // A one-entry list holding "torrent", which is passed to the builder.
                            ArrayList<String> torrentFile = new ArrayList<>();
                            torrentFile.add("torrent");

                            StorageChooser chooser = new StorageChooser.Builder()
                                    .withActivity(getActivity())
                                    .withFragmentManager(getActivity().getFragmentManager())
                                    .a(false)
                                    .b(true)
                                    .d("file")
                                    .e(true)
                                    .i(true)
                                    .withContent(messageCongif)
                                    .j(false)
                                    .a(torrentFile)
                                    .c();
                            chooser.b();
                            // The chosen path goes to onTorrentSelected.
                            chooser.setOnSelectListener(path -> onTorrentSelected(path));
                        } else if (v == addNetdiskLink && !AppConfigManager.getInstance().getValue("showYunDown", false)) {
                            //添加网盘链接
                            showToast("很抱歉，该功能已停止服务，敬请谅解~");
                            // The early return skips dialog.cancel, so the dialog stays open after
                            // the toast when showYunDown is off; that flag defaults to false.
                            return;
                        } else if (v == addNetdiskLink) {
                            AddNetDiskDownloadActivity.checkAdd(getActivity(), "", "");
                        }
                        // Reached for link, torrent, the enabled network-disk entry and cancel.
                        dialog.cancel();
                    }

                    private void onTorrentSelected(String path) {
                        // An empty or null path is ignored.
                        if (!TextUtils.isEmpty(path)) {
                            // The host context must be a BaseActivity, because it is cast before
                            // launching the torrent file selection screen.
                            BTFileSelectActivity.launch((BaseActivity) MainFragment.this.getContext(), path);
                        }
                    }
                };
                addLink.setOnClickListener(listener);
                addTorrent.setOnClickListener(listener);
                addNetdiskLink.setOnClickListener(listener);
                cancel.setOnClickListener(listener);
                dialog.show();
            }
        });

        view.findViewById(R.id.iv_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mine screen through a VIEW intent with showback=false in its URI.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("superdownload://main_mine?showback=false")));
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page being left is hidden before currentFragment moves. Positions other than
                // 0 or 1 leave currentFragment unchanged.
                if (currentFragment == downloadingFragment) {
                    downloadingFragment.onHide();
                } else if (currentFragment == finishedFragment) {
                    finishedFragment.onHide();
                }
                if (position == 0) {
                    currentFragment = downloadingFragment;
                } else if (position == 1) {
                    currentFragment = finishedFragment;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the downloading list, matching the pager's initial index 0.
        currentFragment = downloadingFragment;
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraAndScan() {
        List<String> reqPermissions = new ArrayList<>();
        // Only the camera permission is checked, so the list holds at most one entry.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            reqPermissions.add(Manifest.permission.CAMERA);
        }
        // An empty list means the camera is already granted, so scanning starts without a request.
        if (reqPermissions.size() == 0) {
            //直接跳转
            startActivity("superdownload://qr_code_scan");
        } else {
            String[] permissions = new String[reqPermissions.size()];
            reqPermissions.toArray(permissions);
            // Request code 110 is the value onRequestPermissionsResult and allPermissionsAllow
            // check for.
            getActivity().requestPermissions(permissions, 110);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored here.
        if (requestCode == 110) {
            if (hasAllPermissionsGranted(grantResults)) {
                allPermissionsAllow(requestCode);
            } else {
                permissionDeny(requestCode);
            }
        }
    }

    @Override
    protected void allPermissionsAllow(int requestCode) {
        super.allPermissionsAllow(requestCode);
        if (requestCode == 110) {
            startActivity("superdownload://qr_code_scan");
        }
    }

    @Override
    protected void permissionDeny(int requestCode) {
        super.permissionDeny(requestCode);
        // After the toast, opens this app's system details settings through a "package:" URI built
        // from the package name.
        Toast.makeText(getActivity(), "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(localIntent);
    }

    public void handleIntent(Intent intent) {
        // Intents that arrive before the view is created are dropped.
        if (viewPager == null) {
            //还没有初始化完成
            return;
        }
        String tag = getQueryParameter(intent, "secTag");
        // "finish" selects the finished page (index 1); any other or missing tag leaves the page
        // unchanged and marks the shown one as current.
        if ("finish".equals(tag)) {
            viewPager.setCurrentItem(1);
            currentFragment = finishedFragment;
        } else {
            currentFragment = viewPager.getCurrentItem() == 1 ? finishedFragment : downloadingFragment;
        }
    }
}

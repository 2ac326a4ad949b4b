/*
 * Runs an employee registration screen that fills a form, picks a canteen, sets an avatar image
 * and sends the result to the server. onCreate downloads the canteen list on a worker thread and
 * stores it through CSD. The canteen picker returns its fields under request code 21, and those
 * fields are kept in the B* fields. The gallery or camera image is cropped, shown and saved under
 * /Eldeno on external storage. The register button checks the form and then starts
 * MyThread_upload, which sends the image and form through CNet, writes a local copy to inf.txt and
 * posts a result toast through a handler.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivo.business.R;
import com.eldeno.basic.CNet;
import com.eldeno.basic.CSD;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * One onClick serves every registered view and chooses the action by view id, so a new clickable
 * view needs both a setOnClickListener call in onCreate and a case there.
 */
public class sDlg_register extends Activity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult switches on; the canteen picker uses the literal 21,
     * which must stay different from these three values.
     */
    private static final int PHOTO_REQUEST = 1;// 相册
    private static final int CAMERA_REQUEST = 2;// 相机
    private static final int PHOTO_CLIP = 3;// 剪接
    private ImageView iv_local, iv_photo, btn_back;// 相册，相机，返回
    private Button btn_register, btn_sel_business, btn_mail;// 注册，选择食堂
    private EditText et_ENo, et_EName, et_p_no, et_tel, et_qq, et_weixin,
            et_pw1, et_pw2;// 注册基本信息
    private TextView tv_BName;// 所属食堂
    private RadioButton R_waiter_male, R_waiter_female;// 性别按钮
    private RelativeLayout switchAvatar;
    private ProgressDialog dialog, dialog_download, dialog_upload, dialog_mail;// 进度条
    /**
     * Set to "女" in onCreate and set again from the radio buttons just before upload and just
     * before writing inf.txt; if neither button is checked, the last value stays.
     */
    private String gender;// 性别
    private JSONObject result;// 保存读取本地文件中的信息
    private ImageView mImageView;// 图标
    private ImageView faceImage;// 本地图片
    /**
     * Worker threads post their result toasts through these handlers instead of showing them
     * directly from the background thread.
     */
    private static Handler handler_upload = new Handler();// 判断是否上传成功
    private static Handler handler_download = new Handler();// 判断是否下载成功
    private static Handler handler_mail = new Handler();// 判断是否发送邮件
    /*
     * 被选中食堂信息
     */
    private String BNo = "";// 食堂编号
    /**
     * Empty until the canteen picker returns; BID is sent to the server with the employee data,
     * while BNo, BName, BSite, tel1, tel2 and BType are written into inf.txt.
     */
    private String BID = "";// 食堂唯一识别码
    private String BName = "";// 食堂名称
    private String BManager = "";// 负责人
    private String BSite = "";// 地址
    private String tel1 = "";// 电话一
    private String tel2 = "";// 电话二
    private String BType = "";// 食堂类型
    private String BLevel = "";// 食堂等级
    private String IsReg = "";// 是否注册
    private String RegTime = "";// 注册时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_register);
        faceImage = (ImageView) this.findViewById(R.id.face);
        btn_back = (ImageView) this.findViewById(R.id.imageView_back);
        iv_local = (ImageView) this.findViewById(R.id.imageView_local);
        iv_photo = (ImageView) this.findViewById(R.id.imageView_photo);
        btn_register = (Button) findViewById(R.id.main_reg_btn);
        btn_sel_business = (Button) findViewById(R.id.sel_business_btn);
        et_ENo = (EditText) findViewById(R.id.et_ENo);
        et_EName = (EditText) findViewById(R.id.et_EName);
        R_waiter_male = (RadioButton) findViewById(R.id.radio_male);
        R_waiter_female = (RadioButton) findViewById(R.id.radio_female);
        et_p_no = (EditText) findViewById(R.id.et_p_no);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_weixin = (EditText) findViewById(R.id.et_weixin);
        et_pw1 = (EditText) findViewById(R.id.et_pw1);
        et_pw2 = (EditText) findViewById(R.id.et_pw2);
        tv_BName = (TextView) findViewById(R.id.tv_BName);
        // Default gender in case the upload reads it before any radio button is checked.
        gender = "女";
        // 注册进度条
        dialog = new ProgressDialog(this);
        dialog.setTitle("猫耳YoGo");
        dialog.setMessage("正在上传信息，请稍后...");
        // Not cancelable, so the dialog stays up until the worker thread calls dismiss.
        dialog.setCancelable(false);// 是否可以按回退键取消
        // 下载进度条
        dialog_download = new ProgressDialog(this);
        dialog_download.setTitle("提示");
        dialog_download.setMessage("正在下载，请稍后...");
        dialog_download.setCancelable(false);// 是否可以按回退键取消
        // 上传进度条
        dialog_upload = new ProgressDialog(this);
        dialog_upload.setTitle("提示");
        dialog_upload.setMessage("正在上传，请稍后...");
        dialog_upload.setCancelable(false);// 是否可以按回退键取消
        // 发送邮件进度条
        dialog_mail = new ProgressDialog(this);
        dialog_mail.setTitle("提示");
        dialog_mail.setMessage("正在向您的邮箱发送验证码，请稍后...");
        dialog_mail.setCancelable(false);// 是否可以按回退键取消
        // 注册监听
        iv_local.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_sel_business.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        // 生成文件夹
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Eldeno";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        // Shows the avatar from an earlier run; getDiskBitmap returns null when the file is
        // missing, and the ImageView is then left empty.
        Bitmap face = getDiskBitmap(Environment.getExternalStorageDirectory() + "/Eldeno/logo.jpg");// 设置头像
        faceImage.setImageBitmap(face);
        // 下载商家列表
        new Thread(new MyThread_download()).start();
        dialog_download.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.main_reg_btn:
                // QQ and WeChat are optional; tv_BName stays empty until a canteen is picked, so
                // registration cannot start before the picker has filled BID.
                if (et_ENo.getText().toString().equals("")
                        || et_EName.getText().toString().equals("")
                        || et_p_no.getText().toString().equals("")
                        || et_tel.getText().toString().equals("")
                        || et_pw1.getText().toString().equals("")
                        || et_pw2.getText().toString().equals("")
                        || tv_BName.getText().toString().equals("")) {
                    Toast.makeText(getBaseContext(), "请输入完整信息！ ", Toast.LENGTH_SHORT).show();
                } else {
                    if (et_pw1.getText().toString()
                            .equals(et_pw2.getText().toString())) {
                        // Checks length only: an 18-character ID number and an 11-character phone
                        // pass; a 17-digit ID shows the error toast and no thread starts.
                        if (et_p_no.getText().toString().length() == 18
                                && et_tel.getText().toString().length() == 11) {
                            new Thread(new MyThread_upload()).start();// 上传信息
                            dialog_upload.show();// 显示进度条
                        } else {
                            Toast.makeText(getBaseContext(), "身份证号不是18位,或者电话不是11位", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "两次请输入相同的密码 ", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.sel_business_btn:
                Intent toBusiness = new Intent(sDlg_register.this, CsDlg_all_business.class);
                // The picker's reply comes back in onActivityResult under case 21.
                startActivityForResult(toBusiness, 21);
                break;
            // 相册
            case R.id.imageView_local:
                getPicFromPhoto();
                break;
            // 相机
            case R.id.imageView_photo:
                getPicFromCamera();
                break;
            default:
                break;
        }
    }

    public class MyThread implements Runnable {
        String result;

        public void run() {

        }
    }

    private void updown() {
        new Thread(new MyThread()).start();// 开启线程
        dialog.show();// 显示进度条
    }

    // 线程:上传
    public class MyThread_upload implements Runnable {
        private String str;// 返回的信息

        @Override
        public void run() {
            try {
                // Gender is read from the radio buttons here, on the worker thread, so a change
                // made after pressing register is still picked up.
                if (R_waiter_male.isChecked()) {
                    gender = "男";
                }
                if (R_waiter_female.isChecked()) {
                    gender = "女";
                }
                // The avatar is uploaded under the employee number plus ".jpg", so that number
                // also names the image.
                CNet.Upload_Image(et_ENo.getText().toString() + ".jpg");// 上传图像
                // str holds the server's reply string, which the posted runnable below maps to a
                // toast; the BID of the chosen canteen links the employee to it.
                str = CNet.updown_employee(et_ENo.getText().toString(), "111111", et_EName.getText().toString(), gender, et_p_no.getText()
                                                   .toString(), et_tel.getText()
                                                   .toString(), et_qq.getText()
                                                   .toString(), et_weixin.getText()
                                                   .toString(), et_pw1.getText()
                                                   .toString(), BID);
                // Runs whatever the server replied, so inf.txt is written even when the reply is
                // "exist" or "failed".
                write_SD();// 把注册信息写入SD卡
                handler_upload.post(new Runnable() {
                    public void run() {
                        // 注册成功
                        if (str.equals("Insert_Success")) {
                            Toast.makeText(getBaseContext(), "注册成功", Toast.LENGTH_SHORT).show();
                        }
                        // 验证码出错
                        if (str.equals("No_Cleck")) {
                            Toast.makeText(getBaseContext(), "验证码出错，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // 已存在
                        if (str.equals("exist")) {
                            Toast.makeText(getBaseContext(), "未上传数据或已有相同账号，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // 上传失败
                        if (str.equals("failed")) {
                            Toast.makeText(getBaseContext(), "上传失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog_upload.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                dialog_upload.dismiss();
                handler_upload.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), "上传失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    // 线程：下载
    public class MyThread_download implements Runnable {

        @Override
        public void run() {
            try {
                // 下载失败时保留原来的商家列表
                String business = CNet.download_business();
                // A reply of "failed" leaves the earlier Business_inf.txt in place; any other
                // reply replaces it.
                if (!business.equals("failed")) CSD.write_SD(business, "Business_inf.txt");
                handler_download.post(new Runnable() {
                    public void run() {
                    }
                });
                dialog_download.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                dialog_download.dismiss();
            }
        }

    }

    // 线程:发送邮件
    public class MyThread_mail implements Runnable {
        private String str;

        @Override
        public void run() {
            try {
                str = "";
                CNet.up_mail(et_ENo.getText().toString());

                handler_upload.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), "请查收,可能会被标成垃圾邮件。", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                dialog_mail.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 从SD卡中读取注册信息
    private void read_SD() {
        try {
            String temp = CSD.read_SD("inf.txt");// 从SD卡中读出数据
            Toast.makeText(getBaseContext(), temp, Toast.LENGTH_SHORT).show();
            result = new JSONObject(temp);// 初始化JSON
            et_ENo.setText(result.getString("ENo"));// 员工编号
            et_EName.setText(result.getString("EName"));// 员工姓名
            if (result.getString("gender").equals("男")) {
                R_waiter_male.setChecked(true);
            } else {
                R_waiter_male.setChecked(false);
            }
            if (result.getString("gender").equals("女")) {
                R_waiter_female.setChecked(true);
            } else {
                R_waiter_female.setChecked(false);
            }
            et_p_no.setText(result.getString("p_no"));// 员工身份证号
            et_tel.setText(result.getString("tel"));// 员工电话号
            et_qq.setText(result.getString("qq"));// 员工QQ
            et_weixin.setText(result.getString("weixin"));// 员工微信
            tv_BName.setText(result.getString("BName"));// 员工食堂

        } catch (Exception e) {

        }
    }

    //将注册的信息写入SD卡
    private void write_SD() {
        // Gender is read again from the radio buttons so the saved file matches what was sent.
        if (R_waiter_male.isChecked()) {
            gender = "男";
        }
        if (R_waiter_female.isChecked()) {
            gender = "女";
        }
        // Builds the JSON text by string concatenation, putting each field value in quotes exactly
        // as typed, and passes it to CSD.CodeStringToTXT with the file name inf.txt.
        CSD.CodeStringToTXT("{" +
                                    "\"waiter_id\":" + "\"" + et_ENo.getText().toString() + "\"" +
                                    "," + "\"waiter_name\":" + "\"" + et_EName.getText().toString() + "\"" +
                                    "," + "\"waiter_gender\":" + "\"" + gender + "\"" +
                                    "," + "\"waiter_p_no\":" + "\"" + et_p_no.getText().toString() + "\"" +
                                    "," + "\"waiter_p_tel\":" + "\"" + et_tel.getText().toString() + "\"" +
                                    "," + "\"waiter_p_qq\":" + "\"" + et_qq.getText().toString() + "\"" +
                                    "," + "\"waiter_p_weixin\":" + "\"" + et_weixin.getText().toString() + "\"" +
                                    "," + "\"waiter_p_pw1\":" + "\"" + et_pw1.getText().toString() + "\"" +
                                    "," + "\"c_id\":" + "\"" + BNo + "\"" +
                                    "," + "\"c_name\":" + "\"" + BName + "\"" +
                                    "," + "\"c_site\":" + "\"" + BSite + "\"" +
                                    "," + "\"c_tel\":" + "\"" + tel1 + "\"" +
                                    "," + "\"c_tel2\":" + "\"" + tel2 + "\"" +
                                    "," + "\"c_type\":" + "\"" + BType + "\"" +
                                    "}", "inf.txt");

    }

    /**
     * 从相册获取图片
     */
    private void getPicFromPhoto() {
        // The picked image's Uri comes back as data.getData() under PHOTO_REQUEST and is passed on
        // to photoClip.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    /**
     * 从相机获取图片
     */
    private void getPicFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
        // The camera writes the full image straight to /Eldeno/logo.jpg, so the CAMERA_REQUEST
        // branch reads that file rather than the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/Eldeno/logo.jpg")));// 指定路径
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_REQUEST:
                // 来源相册
                if (data != null) {
                    photoClip(data.getData());
                }
                break;
            case CAMERA_REQUEST:
                switch (resultCode) {
                    case RESULT_OK:
                        // Same path as EXTRA_OUTPUT in getPicFromCamera.
                        File file = new File(Environment.getExternalStorageDirectory() + "/Eldeno/logo.jpg");
                        if (file.exists()) {
                            // startActivityForResult returns at once, so the scaled copy below is
                            // saved from the camera file before the cropped result arrives.
                            photoClip(Uri.fromFile(file));
                            try {
                                // getimage scales and compresses the camera file, and saveFile
                                // writes the result to /Eldeno/logo/logo.jpg, a second file beside
                                // logo.jpg.
                                saveFile(getimage(Environment.getExternalStorageDirectory()// 获得图片
                                                          .getAbsolutePath() + "/Eldeno/logo.jpg"), "/Eldeno/logo/logo.jpg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case RESULT_CANCELED:
                        break;

                }
                break;
            case PHOTO_CLIP:
                // 处理结果
                if (data != null) {
                    // Because photoClip asks for return-data, the cropped bitmap arrives in the
                    // "data" extra; saveBitmap then writes it over /Eldeno/logo.jpg, replacing the
                    // camera original.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        saveBitmap(photo);
                        faceImage.setImageBitmap(photo);
                    }
                }
                break;
            case 21:
                // 处理结果
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // Keys must match the extras the picker puts in its result; a missing key
                    // leaves the field null.
                    BNo = bundle.getString("BNo");
                    BID = bundle.getString("BID");
                    BName = bundle.getString("BName");
                    BManager = bundle.getString("BManager");
                    BSite = bundle.getString("BSite");
                    tel1 = bundle.getString("tel1");
                    tel2 = bundle.getString("tel2");
                    BType = bundle.getString("BType");
                    BLevel = bundle.getString("BLevel");
                    IsReg = bundle.getString("IsReg");
                    RegTime = bundle.getString("RegTime");
                    tv_BName.setText(BName);
                }
                break;
        }
    }

    /**
     * 裁剪照片
     *
     * @param uri
     */
    private void photoClip(Uri uri) {
        // Requests a square crop at a 1:1 ratio with 150 by 150 output, returned as a bitmap in
        // the result Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);// X,Y之比不定义则自由剪
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);// 输出照片大小
        intent.putExtra("return-data", true);// 是否将数据保留在Bitmap中返回
        startActivityForResult(intent, PHOTO_CLIP);
    }

    /**
     * 显示裁剪后的图片
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);// 继承于drawable类
            faceImage.setImageDrawable(drawable);
        }
    }

    /**
     * 保存图片至本地
     */
    public void saveBitmap(Bitmap bm) {
        // Deletes any existing logo.jpg first and then writes the bitmap as JPEG at quality 100;
        // the next onCreate loads this file as the avatar.
        Log.e("->", "保存图片");
        File f = new File(Environment.getExternalStorageDirectory() + "/Eldeno/logo.jpg");
        if (f.exists()) {
            f.delete();
        }
        try {
            // Write errors are only printed, so the ImageView can show a photo that was not saved.
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.i("->", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存二维码
     */
    public void saveBitmapQrCode(Bitmap bm) {
        Log.e("->", "保存图片");
        File f = new File(Environment.getExternalStorageDirectory() + "/Eldeno/QrCode.jpg");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.i("->", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按比例缩放图片
     */
    private Bitmap getimage(String srcPath) {
        // Decodes in two passes: the first reads only the size, and the second decodes with a
        // sample size chosen from that size.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Example: for a 3000 by 2000 image the width is larger and over 480, so be = (int)(3000 /
        // 480) = 6. A square image matches neither branch and keeps be = 1.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Both branches run only when the dimension exceeds its limit, so the quotient is at least
        // 1; this guard keeps the value from ever dropping below 1.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
    }

    /**
     * 从SD卡读图像
     *
     * @param pathString 图片路径
     * @return Bitmap 成功失败返回null
     */
    private Bitmap getDiskBitmap(String pathString) {
        // Returns null when the file is missing or cannot be decoded; exceptions are swallowed.
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 压缩图片
     *
     * @param image
     * @return
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 质量压缩方法，把压缩后的数据存放到baos中
        int options = 100;
        // The division is integer, so the loop runs while the output is at least 103424 bytes;
        // 103423 bytes gives 100 and stops. Each pass clears the buffer and encodes again at 10
        // less quality.
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        // Decodes the final JPEG bytes back into a Bitmap, so the caller gets the quality-reduced
        // pixels.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }

    /**
     * 压缩保存
     *
     * @param bm
     * @param fileName
     * @throws IOException
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        // fileName is appended straight to this root path, so it must begin with "/".
        String path = Environment.getExternalStorageDirectory() // 获得图片外部存储目录
                .getAbsolutePath();
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(path + fileName);
        // Creates the intermediate folders, for example /Eldeno/logo for "/Eldeno/logo/logo.jpg".
        myCaptureFile.getParentFile().mkdirs();
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }
}

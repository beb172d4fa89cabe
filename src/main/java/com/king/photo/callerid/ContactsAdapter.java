package com.king.photo.callerid;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for the contact rows. Each row has a checkbox that shows whether DatabaseHandler
 * holds a record for the contact's normalized number. Unchecking the box deletes that record.
 * Checking it writes the contact's name and number to Global and opens a dialog to pick the camera
 * or the gallery. Each choice first asks for a storage permission through TedPermission, then
 * starts an activity for result through the context cast to Activity. The context must therefore
 * be an Activity, and the result comes back to that Activity's onActivityResult. filter rebuilds
 * the shown list from a snapshot taken at construction.
 */
public class ContactsAdapter extends BaseAdapter {
    Dialog image_choose_dialog;
    /**
     * Static, so every adapter instance shares it and each new adapter replaces it.
     */
    private static Context context;
    /**
     * The caller's list object itself; filter clears and refills it in place.
     */
    List<ContactDetail> ContactDetail_list;
    ContentResolver cr;
    LayoutInflater mInflater;
    ContactData contact;
    String save_location, save_image_path;
    DatabaseHandler db;
    Uri mImageCaptureUri = null, outputFileUri;
    /**
     * Copy of every contact taken at construction; filter always restores from it, so entries
     * added to the caller's list later never come back after a filter.
     */
    private ArrayList<ContactDetail> arraylist = null;
    ImageView camera_img, gallery_img;
    RelativeLayout rawlayout;

    static File f;

    public ContactsAdapter(Context context, ArrayList<ContactDetail> ContactDetail_list) {
        this.context = context;
        this.ContactDetail_list = ContactDetail_list;
        cr = context.getContentResolver();
        mInflater = LayoutInflater.from(this.context);
        contact = new ContactData();
        db = new DatabaseHandler(context);

        this.arraylist = new ArrayList<ContactDetail>();
        this.arraylist.addAll(ContactDetail_list);

    }

    @Override
    public int getCount() {
        return ContactDetail_list.size();
    }

    @Override
    public ContactDetail getItem(int position) {
        return ContactDetail_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so a row is identified only by its position.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // Inflates a row only when there is no recycled view, and caches its child views in the
        // tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contacts_row, null);

            holder = new AppViewHolder();

            holder.tv_name = convertView.findViewById(R.id.tv_name);

            holder.tv_details = convertView.findViewById(R.id.tv_details);

            holder.iv_photo = convertView.findViewById(R.id.iv_photo);

            holder.checklist = convertView.findViewById(R.id.checklist);

            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        final String name = ContactDetail_list.get(position).getContact_name();
        holder.setTxtName(name);

        final String contact_list = ContactDetail_list.get(position).getContact_list();
        holder.setTxtContact(contact_list);

        holder.setImgLogo1(R.drawable.ic_action_image_timer_auto);

        // Keep only digits and '+', then the last 10 characters
        String contact_no = contact_list.replaceAll(" ", "").replaceAll("[^0-9\\+]", "");
        // Example: "+91 98765 43210" becomes "+919876543210" (13 characters), which is cut to its
        // last 10, "9876543210"; this is the key used for the database lookup and delete.
        if (contact_no.length() > 10) {
            contact_no = contact_no.substring(contact_no.length() - 10);
        }
        // Both branches set the box because a recycled row keeps the checked state of the contact
        // it showed before.
        contact = db.getContact(contact_no);
        {
            if (contact != null) {
                holder.checklist.setChecked(true);
            } else {
                holder.checklist.setChecked(false);
            }
        }
        final AppViewHolder finalHolder = holder;
        final String final_contact = contact_no;

        // setOnClickListener replaces the listener that an earlier bind left on a recycled
        // checkbox.
        holder.checklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click arrives after the CheckBox has toggled itself, so isChecked already
                // holds the new state.
                if (!finalHolder.checklist.isChecked()) {
                    db.deleteContact(final_contact);
                    KingsClass.ShowSuccessToast(context,"Image remove successfully!");
                } else {
                    Go_next(name, final_contact);
                }

            }
        });


        return convertView;
    }
    /**
     * Records in Global which contact the image choice is for before the dialog opens.
     */
    protected void Go_next(String name, String final_contact) {

        Global.openfromcontact=true;
        Global.contact_name = name;
        Global.contact_no = final_contact;

        ImageChooseDialog();
    }

    /**
     * Builds the contact URI from the id and returns null when the contact has no photo stream. It
     * decodes the stream and then closes it; BitmapFactory also returns null when the data can't
     * be decoded.
     */
    public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
        if (input == null) {
            return null;
        }
        Bitmap photo = BitmapFactory.decodeStream(input);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    // Filter contacts by name
    public void filter(String charText) {
        // Both sides are lowercased with the default locale, so matching ignores case: "jo" keeps
        // "John" and "Major".
        charText = charText.toLowerCase(Locale.getDefault());
        ContactDetail_list.clear();
        if (charText.length() == 0) {
            ContactDetail_list.addAll(arraylist);
        } else {
            for (ContactDetail wp : arraylist) {
                if (wp.getContact_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    ContactDetail_list.add(wp);
                }
            }
        }
        // Redraws the list with the filtered contents.
        notifyDataSetChanged();
    }

    public class AppViewHolder {
        private TextView tv_name, tv_details;
        private ImageView  iv_photo;
        private CheckBox checklist;

        public void setTxtName(String data) {
            tv_name.setText(data);
        }

        public void setImgLogo(Bitmap data) {
            iv_photo.setImageBitmap(data);
        }

        /**
         * Sets the background, so a bitmap set through setImgLogo draws on top of this icon.
         */
        public void setImgLogo1(int data) {
            iv_photo.setBackgroundResource(data);
        }

        public void setTxtContact(String data) {
            tv_details.setText(data);
        }
    }

    //1.) Photo Selection From User*****************************************************
    public static final int REQUEST_CODE_GALLERY = 0x1;
    /**
     * These codes tell the Activity's onActivityResult which request a result belongs to.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final String TAG = "Set_Image_Activity";

    /**
     * Static and reassigned by each takePicture call, so it holds the name of the most recent
     * capture file.
     */
    public static String TEMP_CROPPED_PHOTO_FILE_NAME = "croppedphoto.jpg";

    /**
     * The file the camera was told to write into.
     */
    private File cropped_file_temp;

    Bitmap selected_bg_bitmap;

    public void ImageChooseDialog() {
        // A new dialog is built on each call.
        image_choose_dialog = new Dialog(context, R.style.TransparentBackground);
        image_choose_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        image_choose_dialog.setContentView(R.layout.custom_dialog_selectimage);

        camera_img = image_choose_dialog.findViewById(R.id.camera);

        gallery_img = image_choose_dialog.findViewById(R.id.gallery);


        // The dialog is dismissed only when the permission is granted; after a denial it stays
        // open.
        camera_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Camera
                TedPermission.with(context)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");
                                KingsHelper.is_ad_closed = false;
                                takePicture();
                                image_choose_dialog.dismiss();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Log.e("Permission:", "Permission Denied!");
                                KingsHelper.is_ad_closed = false;
                            }
                        })
                        .check();
            }
        });

        gallery_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gallery
                TedPermission.with(context)
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");
                                KingsHelper.is_ad_closed = false;
                                openGallery();
                                image_choose_dialog.dismiss();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Log.e("Permission:", "Permission Denied!");
                                KingsHelper.is_ad_closed = false;
                            }
                        })
                        .check();
            }
        });


        image_choose_dialog.show();


    }

    /**
     * Builds a path under external storage in Global.Folder_Name with a name made from the current
     * time in milliseconds. It removes any file already at that path, creates the folder if needed
     * and starts the camera with that file as EXTRA_OUTPUT.
     */
    private void takePicture() {
        try {

            save_location = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/"
                    + Global.Folder_Name;
            TEMP_CROPPED_PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
            File photo = new File(save_location + "/"
                    + TEMP_CROPPED_PHOTO_FILE_NAME);

            if (photo.exists())
                photo.delete();

            File file_path = new File(save_location);
            // mkdirs also creates missing parent folders.
            if (!file_path.exists())
                file_path.mkdirs();

            File f = new File(save_location + "/"
                    + TEMP_CROPPED_PHOTO_FILE_NAME);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cropped_file_temp = f;
            outputFileUri = Uri.fromFile(f);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            // Any exception, including a failed cast of a non-Activity context, is only printed,
            // so no camera screen opens.
            e.printStackTrace();
        }
    }

    /**
     * Starts a picker for any image type; unlike takePicture, no try block surrounds the Activity
     * cast here.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_GALLERY);

    }

}

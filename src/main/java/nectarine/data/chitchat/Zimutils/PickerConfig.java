package nectarine.data.chitchat.Zimutils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.caimuhao.rxpicker.ImageLoader;

/**
 * The image loader handed to RxPicker: loads picked images with Glide.
 */
public class PickerConfig implements ImageLoader {

    @Override
    public void display(ImageView imageView, String path, int width, int height) {
        Glide.with(imageView.getContext()).load(path).override(width, height).centerCrop().into(imageView);
    }
}

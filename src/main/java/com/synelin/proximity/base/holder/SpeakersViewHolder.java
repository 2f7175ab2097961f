/*
 * Plain holder of public references to a speaker row's four text views, image view and a header
 * view, with no binding logic; callers assign and read the fields directly.
 */
package com.synelin.proximity.base.holder;

import android.widget.TextView;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;

public class SpeakersViewHolder
{

        public BaseTextView speakerCompany;

        public BaseTextView speakerTitle;

        public BaseTextView speakerName;

        public BaseTextView speakerPosition;

        public BaseImageView speakerImage;

        public TextView headerView;
}

/*
 * A fragment screen that inflates a layout with one button and, on a click, opens a scrolling
 * dialog of lore text built entirely in code. Creating the view stores the hosting activity as the
 * context and wires the button to callLoreDialog, which builds a fresh dialog each time and
 * remembers it in a field. When the fragment's view is destroyed, the remembered dialog is
 * dismissed, so the field links the click path to the teardown path.
 */
package com.lordavel.smite.builds.russia;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The fragment keeps its views and the last dialog in fields, so the click handler and
 * onDestroyView work on what onCreateView and callLoreDialog set up.
 */
public class Wmb extends SherlockFragment {
	
	/**
	 * Holds the inflated root that onCreateView returns to the fragment manager.
	 */
	View view;
	Button read_lore;
	/**
	 * Stays null until the first click and then holds only the most recent dialog, because each
	 * call to callLoreDialog replaces it.
	 */
	Dialog lore_dialog;
	/**
	 * Set only in onCreateView, so callLoreDialog relies on the view having been created before it
	 * builds any widgets.
	 */
	Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured here rather than on each click, so a dialog built later still uses the activity
		// that was current when the view was created.
		context = getActivity();
		
		// The third argument is false because the fragment manager attaches the returned view
		// itself; attaching it here as well would add it to the container a second time.
		view = inflater.inflate(R.layout.activity_wmb, container, false);
			
		// If the layout lacks this id, findViewById returns null, and the next line throws a
		// NullPointerException when the listener is set.
		read_lore = (Button)view.findViewById(R.id.wmb_lore);
	
		read_lore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The button always passes 0, so a click always shows the first text; the other
				// branch is reached only by callers outside this listener.
				callLoreDialog(0);
			}
		});
		
		return view;
	}
	
	/**
	 * Builds the whole dialog in code on each call, nesting a TextView in a vertical LinearLayout
	 * inside a ScrollView. Repeated clicks create separate dialogs; the field then points only at
	 * the newest, and onDestroyView dismisses only that one.
	 */
	public void callLoreDialog(int godCase){
		lore_dialog = new Dialog(context);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		lore_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ScrollView accepts only one direct child, so the text goes into the LinearLayout and
		// the LinearLayout goes into the scroll view.
		ScrollView scroll = new ScrollView(context);
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		TextView lore = new TextView(context);
		// Wrap-content in both directions lets the TextView take its height from the text, and the
		// ScrollView makes a long text scrollable.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes raw pixels, so the 10-pixel margin looks smaller on denser screens.
		param.setMargins(10, 10, 10, 10);

		
		// Only exactly 0 picks the first passage; any other value, including negatives, falls
		// through to the second.
		if(godCase == 0){
			lore.setText("Красавица Чан Э в китайской мифологии является богиней Луны."
				   + " Ее муж, Хоу И— отважный Бог войны, был исключительно метким стрелком.  "
				   + "В то время  в Поднебесной  водилось много хищных зверей, которые приносили"
				   + " людям большой вред и разорение.  Поэтому главный владыка, Небесный император"
				   + " и послал Хоу И на землю уничтожить этих злостных хищников. И вот, по приказу"
				   + " императора, Хоу И, взяв с собой прелестную жену Чан Э,  спустился в  мир людей.  "
				   + "Будучи необычайно смелым, он поразил  немало отвратительных чудовищ. "
				   + "Когда поручение Небесного владыки было почти выполнено,  случилась  беда—"
				   + " на небе вдруг появились 10 солнц. Эти 10 солнц были сыновьями самого Небесного"
				   + " императора. Они  ради забавы решили все вместе сразу появиться на небе. "
				   + "Но под их горячими лучами  все живое на земле страдало от невыносимого зноя: "
				   + " высохли реки, стали гореть леса и жатва в поле, повсюду валялись  "
				   + "испепеленные жарой человеческие трупы. Хоу И не мог далее выносить все эти "
				   + "страдания и муки людей. Поначалу он старался уговорить сынов  импера"
				   + " ора по очереди  появляться на небосклоне. Однако надменные принцы не обращали"
				   + " на него никакого внимания. Наоборот, они назло ему, стали  приближаться к Земле,"
				   + " что вызвало огромный пожар.  Видя, что братья-солнца не поддаются на уговоры и  "
				   + "по-прежнему губят  людей, Хоу И  в порыве гнева выхватил  свои  волшебные лук и "
				   + "   стрелы, и начал стрелять по солнцам. Один за другим он своими меткими стрелами"
				   + " «погасил» 9 солнц. Последнее солнце стало просить  пощады у  Хоу И,  и он  "
				   + "простив его,  опустил свой  лук. Ради всего живого на Земле Хоу И уничтожил"
				   + " 9 солнц, этим он, конечно, сильно разгневал Небесного Императора. Потеряв"
				   + " 9 своих сыновей, Император в гневе запретил Хоу И и его жене возвращаться "
				   + "в небесную обитель, где они жили.  И пришлось Хоу И с женой остаться на земле. "
				   + "Хоу И решил делать людям  как можно  больше добра. Однако его жена, прекрасная "
				   + "Чан Э  очень  страдала от  полной  лишений жизни на Земле. Из-за этого она не "
				   + "переставала сетовать  Хоу И за то, что он убил сынов  Небесного  Императора. "
				   + "Однажды услышал Хоу И, что на горе Кунлунь живет святая женщина Богиня Западного"
				   + " края—Сиванму, у которой есть волшебное снадобье. Каждый, кто выпьет это снадобье, "
				   + "сможет  оказаться на небе. Хоу И решил во что бы то ни стало достать то лекарство."
				   + " Он  преодолел  горы и реки, много мук и тревог испытал он в дороге и наконец добрался"
				   + " до гор Куньлунь, где жила Сиванму. Попросил он у святой Сиванму волшебного снадобья,"
				   + " но к сожалению, у волшебного эликсира Сиванму хватало только на одного. Хоу И не мог"
				   + " один подняться в небесный чертог, оставив любимую жену жить в тоске среди людей. "
				   + "Он также не хотел, чтобы его жена одна поднялась в небо, оставив его жить на Земле  "
				   + "в одиночестве.  Поэтому, взяв снадобье, он по возвращению домой  хорошенько его "
				   + "припрятал. Прошло немного времени и однажды Чан Э все-таки обнаружила  волшебный "
				   + " эликсир  и несмотря на то, что она сильно любила мужа, не смогла побороть в себе "
				   + "соблазн   вернуться на небо. 15 числа 8 месяца по Лунному календарю было полнолуние, "
				   + "и, Чан Э, улучив момент, когда мужа не было дома, выпила волшебный эликсир Сиванму. "
				   + "Выпив его она почувствовала необычайную легкость во всем теле, и она, невесомая, стала "
				   + "плыть, поднимаясь все выше и выше к небу. Наконец она достигла Луны, где стала жить в "
				   + "большом дворце Гуанхан. Тем временем Хоу И вернулся домой и не нашел жены. Он был сильно"
				   + " опечален, но ему  даже не пришла мысль о том, чтобы ранить любимую жену своей  "
				   + "волшебной стрелой. Пришлось ему навек распроститься с ней. Остался одинокий Хоу И жить"
				   + " на Земле, по-прежнему делая людям добро. У него было много последователей, которые "
				   + "учились у него стрелять из лука. Был среди них человек по имени Фэн Мэн, который так"
				   + " освоил мастерство стрельбы из лука, что в скором времени не уступал своему учителю. "
				   + "И в душу к Фэн Мэну закралась коварная мысль: пока жив Хоу И, не быть ему первым "
				   + "стрелком в Поднебесной. И он убил Хоу И, когда тот был в похмелье. А с той поры, "
				   + "когда красавица Чан Э взлетела на Луну, она жила  в полном одиночестве. Только "
				   + "маленький зайчик, который толок в ступе коричные зерна и один лесоруб составляли "
				   + "ей компанию. Чан Э целыми днями, печальная, сидела в лунном дворце. Особенно в "
				   + "день  полнолуния -- 15 числа 8 месяца, когда Луна особенно  прекрасна, она  "
				   + "вспоминала свои счастливые былые дни на Земле.");
		
		} else{
			// Newlines inside the string break it into paragraphs, because the TextView shows them
			// as line breaks.
			lore.setText("Geb was the Egyptian god of the Earth and a member of the Ennead of Heliopolis. It was "
					+ "believed in ancient Egypt that Geb's laughter were earthquakes and that he allowed crops to "
					+ "grow.\n\nGeb was frequently described mythologically as father of snakes. In a Coffin Texts "
					+ "spell Geb was described as father of the snake Nehebkau. In mythology Geb also often occurs "
					+ "as a primeval divine king of Egypt from whom his son Osiris and his grandson Horus inherited"
					+ " the land after many contendings with the disruptive god Set, brother and killer of Osiris."
					+ " Geb could also be regarded as personified fertile earth and barren desert, the latter containing"
					+ " the dead or setting them free from their tombs, metaphorically described as \"Geb opening his"
					+ " jaws\", or imprisoning those there not worthy to go to the fertile North-Eastern heavenly Field"
					+ " of Reeds. In the latter case, one of his otherworldly attributes was an ominous jackal-headed"
					+ " stave  rising from the ground unto which enemies could be bound.\nGeb is the husband of Nut,"
					+ " the sky or visible daytime and nightly firmament, the son of the earlier primordial elements"
					+ " Tefnut (and Shu ('emptiness'), and the father to the four lesser gods of the system – Osiris,"
					+ " Seth, Isis and Nephthys. In this context, Geb was believed to have originally been engaged in "
					+ "sex with Nut and had to be separated from her by Shu, god of the air. Consequently, in mythological"
					+ " depictions, Geb was shown as a man reclining, sometimes with his phallus still pointed towards Nut.\n"
					+ "As time progressed, the deity became more associated with the habitable land of Egypt and also as one "
					+ "of its early rulers. As a chthonic deity he became naturally associated with the underworld and with"
					+ " vegetation – barley being said to grow upon his ribs – and was depicted with plants and other green "
					+ "patches on his body.\nHis association with vegetation, and sometimes with the underworld and "
					+ "royalty brought Geb the occasional interpretation that he was the husband of Renenutet, a minor"
					+ " goddess of the harvest and also mythological caretaker of the young king in the shape of a cobra, "
					+ "who herself could also be regarded as the mother of Nehebkau, a primeval snake god associated with"
					+ " the underworld. He is also equated by classical authors as the Greek Titan Cronus.");
		}
		
		// The margin parameters go only on the TextView; the LinearLayout is added to the scroll
		// view with that container's default layout parameters.
		main.addView(lore, param);
		scroll.addView(main);
		// Setting the ScrollView as content makes it the dialog's root, so the dialog's size
		// follows the wrapped text up to the window limits.
		lore_dialog.setContentView(scroll);
		// Shown at once. It closes through the dialog's own back or outside-touch handling, or
		// with this fragment's view.
		lore_dialog.show();
	}

	/**
	 * Tied to the view's lifetime rather than the fragment's, so the dialog is dismissed whenever
	 * the fragment's view is torn down, even if the fragment object itself is kept.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The check covers the case where the button was never clicked and the field is still
		// null.
		if (lore_dialog != null) {
			lore_dialog.dismiss();
		}
	}

}

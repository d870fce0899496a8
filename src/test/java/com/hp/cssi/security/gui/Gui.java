package com.hp.cssi.security.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the Swing components as a person would: real buttons, modal dialogs. */
public class Gui
{
   public static void onEdt(Runnable r) throws Exception
   {
      SwingUtilities.invokeAndWait(r);
   }

   /** Presses the button without waiting, since it may open a modal dialog. */
   public static void click(AbstractButton b)
   {
      SwingUtilities.invokeLater(() -> b.doClick());
   }

   public static JDialog dialog(String title) throws Exception
   {
      for (int i = 0; i < 200; i++)
      {
         Window[] windows = Window.getWindows();
         for (int w = 0; w < windows.length; w++)
            if (windows[w] instanceof JDialog && windows[w].isShowing()
                && ((JDialog) windows[w]).getTitle().equals(title))
               return (JDialog) windows[w];
         Thread.sleep(50);
      }
      throw new AssertionError("no dialog " + title);
   }

   public static void closed(Window w) throws Exception
   {
      for (int i = 0; i < 200 && w.isShowing(); i++)
         Thread.sleep(50);
      onEdt(() -> {});
      if (w.isShowing())
         throw new AssertionError("still open: " + w);
   }

   /** The message of the option pane dialog with this title; it is closed with the given button. */
   public static String answer(String title, String button) throws Exception
   {
      JDialog d = dialog(title);
      String message = String.valueOf(all(d, JOptionPane.class).get(0).getMessage());
      click(button(d, button));
      closed(d);
      return message;
   }

   public static <T> List<T> all(Component c, Class<T> type)
   {
      List<T> found = new ArrayList<T>();
      if (type.isInstance(c))
         found.add(type.cast(c));
      if (c instanceof Container)
      {
         Component[] children = ((Container) c).getComponents();
         for (int i = 0; i < children.length; i++)
            found.addAll(all(children[i], type));
      }
      return found;
   }

   /** The button with this text, or with an icon of this description. */
   public static AbstractButton button(Component c, String name)
   {
      for (AbstractButton b : all(c, AbstractButton.class))
         if (name.equals(b.getText())
             || (b.getIcon() instanceof ImageIcon && name.equals(((ImageIcon) b.getIcon()).getDescription())))
            return b;
      throw new AssertionError("no button " + name);
   }
}
